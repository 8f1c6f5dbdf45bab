/*
 * Collects the text of image_address, banner_text and banner_link elements from a SAX parse into
 * three package-visible buffers that the caller reads once parsing ends. startElement and
 * endElement switch one flag per element on and off, and characters appends each text chunk to the
 * buffer whose flag is set.
 */
package me.dalnoro.controller;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class BannerXmlHandler
        extends DefaultHandler {

    private FusionAdServer owner;
    /**
     * These buffers are never cleared here, so one handler gathers text from one parse.
     */
    StringBuilder bannerLink;
    StringBuilder bannerText;
    StringBuilder imageAddress;
    private boolean inBannerLink;
    private boolean inBannerText;
    private boolean inImageAddress;

    BannerXmlHandler(FusionAdServer owner) {
        super();

        bannerLink = new StringBuilder();
        bannerText = new StringBuilder();
        imageAddress = new StringBuilder();
        this.owner = owner;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matching uses localName, which SAX may leave empty unless the parser is namespace aware;
        // a repeated element appends to the same buffer.
        if (localName.equals("image_address")) {
            inImageAddress = true;
        } else if (localName.equals("banner_text")) {
            inBannerText = true;
        } else if (localName.equals("banner_link")) {
            inBannerLink = true;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (localName.equals("image_address")) {
            inImageAddress = false;
        } else if (localName.equals("banner_text")) {
            inBannerText = false;
        } else if (localName.equals("banner_link")) {
            inBannerLink = false;
        }
    }

    @Override
    public final void characters(char[] chars, int start, int length) {
        // Chunks are appended as they come; the whole text is trimmed where it is read.
        String s = new String(chars, start, length);

        // If elements nest, image_address takes the text before banner_link, and banner_link
        // before banner_text, so each chunk lands in one buffer only.
        if (inImageAddress) {
            imageAddress.append(s);
        } else if (inBannerLink) {
            bannerLink.append(s);
        } else if (inBannerText) {
            bannerText.append(s);
        }
    }
}
