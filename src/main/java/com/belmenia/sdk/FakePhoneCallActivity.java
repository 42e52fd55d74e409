/*
 * Plays a message as a pretend incoming call. buildBundle packs the message's title and media URL
 * into extras, and onCreate shows the title as the caller with an incoming status. Accept disables
 * itself and starts the media in a MediaPlayer, whose listeners move the status text through
 * connecting, connected and disconnected, or to an error. Decline finishes the activity, and
 * onDestroy releases the player if one was made.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norbedor.ninjatobu.R;

import java.io.IOException;

/**
 * Activity that shows a fake_call_message as an incoming call. Accepting it plays the message's
 * media.
 */
public final class FakePhoneCallActivity extends Activity {

    private static final String EXTRA_CALLER_NAME = "com.belmenia.sdk.EXTRA_CALLER_NAME";
    private static final String EXTRA_MEDIA_URL = "com.belmenia.sdk.EXTRA_MEDIA_URL";

    private TextView mCallStatusTextView;
    private MediaPlayer mMediaPlayer;

    /**
     * Builds the extras that start this activity for the given message.
     */
    static Bundle buildBundle(Message message) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CALLER_NAME, message.getTitle());
        bundle.putString(EXTRA_MEDIA_URL, message.getMediaURL());
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carnival_activity_phone_call);

        TextView callerNameTextView = (TextView) findViewById(R.id.callerNameTextView);
        callerNameTextView.setText(getIntent().getStringExtra(EXTRA_CALLER_NAME));

        mCallStatusTextView = (TextView) findViewById(R.id.callStatusTextView);
        mCallStatusTextView.setText(R.string.carnival_call_status_incoming);

        findViewById(R.id.callAcceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first means a second tap cannot build a second MediaPlayer
                // while the first one is preparing or playing.
                v.setEnabled(false);
                acceptCall(getIntent().getStringExtra(EXTRA_MEDIA_URL));
            }
        });

        findViewById(R.id.callDeclineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void acceptCall(String mediaUrl) {
        mCallStatusTextView.setText(R.string.carnival_call_status_connecting);

        // The listeners are set before setDataSource and prepareAsync, so the prepared, completion
        // and error callbacks all reach them.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mCallStatusTextView.setText(R.string.carnival_call_status_connected);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCallStatusTextView.setText(R.string.carnival_call_status_disconnected);
            }
        });
        // Returning true marks the error as handled. Returning false would let MediaPlayer call
        // onCompletion, which would replace the error text with the disconnected status.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mCallStatusTextView.setText(R.string.carnival_call_error);
                return true;
            }
        });

        // Media that cannot be opened makes setDataSource throw here at once. Failures during
        // asynchronous preparation reach the error listener instead.
        try {
            mMediaPlayer.setDataSource(mediaUrl);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            mCallStatusTextView.setText(R.string.carnival_call_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a screen closed without accepting, where no player was ever
        // created.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
