/*
 * Three image size choices: full, thumbnail and mini.
 */
package me.dalnoro.controller;

public enum ImageSize {

    FULL, THUMBNAIL, MINI;

    private ImageSize() {
    }
}
