package me.dalnoro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import me.dalnoro.R;
import me.dalnoro.contact.MessageEventListener;
import me.dalnoro.contact.EventBus;
import me.dalnoro.contact.MessageEvent;

/**
 * Plays a click sound, or vibrates, for incoming inbox and outbox messages,
 * depending on the current ringer mode.
 *
 */
public final class MessageSoundPlayer implements MessageEventListener {

    // The instance of this class' Context.
    private Context context;

    // Vibrates the phone upon sending/receiving events.
    private Vibrator vibrator;

    // Notifier of change events.
    private EventBus notifier;

    // Reads the ringer mode.
    private AudioManager audioManager;

    public MessageSoundPlayer(Context context, EventBus notifier) {
        this.context = context;
        this.notifier = notifier;
        // Registers with the bus in the constructor. It is removed again only in finalize, when
        // the object is collected.
        this.notifier.addListener(this);

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public final void finalize() {
        this.notifier.removeListener(this);
    }

    @Override
    public final void onChange(MessageEvent e) {
        // Inbox and outbox messages use different clips; all other events are ignored.
        if (e == MessageEvent.INCOMING_INBOX_MESSAGE) {
            this.playFeedback(R.raw.click_in);
        } else if (e == MessageEvent.INCOMING_OUTBOX_MESSAGE) {
            this.playFeedback(R.raw.click_out);
        }
    }

    /**
     * Plays an audio clip based on the System sound mode.
     *
     * @param resourceId : the ID of the audio resource to play.
     */
    private void playFeedback(int resourceId) {
        try {
            // Check system settings.
            boolean silent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            boolean vibrate = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;

            if (!silent) {
                if (!vibrate) {
                    // A new player is created for each message.
                    MediaPlayer mplayer = MediaPlayer.create(context, resourceId);
                    mplayer.start();
                    mplayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                } else {
                    vibrator.vibrate(200L);
                }
            }
        } catch (Resources.NotFoundException e) {
            // The audio resource was missing.
            System.err.print(e.getMessage());
        }
    }
}
