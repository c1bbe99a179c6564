package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Synthesizes a text with an anchor's TTS engine and plays it, one text at a time: a new startEdit
 * or stopEdit ends the one before. The key names the anchor: name is the speed, url the anchor
 * (voice) id, path the engine address. Audio is kept in AppConfig.videosDir, one file per key and
 * text, so the same text is synthesized once.
 */
public class DubbingController {
    private static final String TAG = "DubbingController";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private EditCallback editCallback;
    private int curEdit = -1;
    private boolean editing;
    private boolean visible = true;
    private boolean detached;
    private boolean released;
    /**
     * Counts the edits, so a synthesis that ends after its edit was stopped plays nothing.
     */
    private int editCount;

    /**
     * dialogCallback hears dismiss() when synthesis starts and onResult(success, audio path or
     * reason) when it ends. editCallback hears onCancel() when playback starts, onConfirm() when
     * it plays to the end and onDismiss() when it is stopped or fails. Playback starts only while
     * the view is visible and attached.
     */
    public void startEdit(Context context, final String text, final boolean loop, EditCallback callback,
                          final DialogCallback dialogCallback, final DubbingDownloadManager.DownloadKey key, int editId) {
        stopEdit();
        final int edit = ++editCount;
        editing = true;
        curEdit = editId;
        editCallback = callback;
        if (key == null) {
            dialogCallback.onResult(false, "no anchor");
            endEdit(edit, false);
            return;
        }
        dialogCallback.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File audio = synthesize(text, key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogCallback.onResult(audio != null, audio != null ? audio.getAbsolutePath() : "合成失败");
                        if (edit != editCount) {
                            return;
                        }
                        if (audio == null || !visible || detached) {
                            endEdit(edit, false);
                        } else {
                            play(edit, audio, loop);
                        }
                    }
                });
            }
        }).start();
    }

    private File synthesize(String text, DubbingDownloadManager.DownloadKey key) {
        File audio = new File(AppConfig.videosDir + Md5Utils.md5(key.getSpeed() + key.getVoiceId() + key.getEngineUrl() + text) + ".mp3");
        if (audio.exists() && audio.length() > 0) {
            return audio;
        }
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Synth-Param", "Vid=" + key.getVoiceId() + ";Volume=20;Speed=" + key.getSpeed() + ";Pitch=0;Gain=4");
            headers.put("Accept", "tts/mp316k1c");
            headers.put("Synth-Encoding", "gbk");
            HttpResponse response = HttpRequestBuilder.post(new URI(key.getEngineUrl()), "", headers, text.getBytes("gbk")).execute();
            if (response == null) {
                return null;
            }
            FileUtils2.writeBytes(audio, response.getBody().bytes());
            return audio;
        } catch (Exception e) {
            Log.d(TAG, "synthesize failed: " + e);
            return null;
        }
    }

    private void play(final int edit, File audio, boolean loop) {
        player = new MediaPlayer();
        try {
            player.setDataSource(audio.getAbsolutePath());
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (edit == editCount) {
                        mp.start();
                        if (editCallback != null) {
                            editCallback.onCancel();
                        }
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endEdit(edit, true);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    endEdit(edit, false);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.d(TAG, "play failed: " + e);
            endEdit(edit, false);
        }
    }

    /**
     * Ends the given edit if it is still the current one: releases the player and tells the edit
     * callback (onConfirm when it played to the end, onDismiss otherwise).
     */
    private void endEdit(int edit, boolean completed) {
        if (edit != editCount || !editing) {
            return;
        }
        editing = false;
        curEdit = -1;
        if (player != null) {
            player.release();
            player = null;
        }
        EditCallback callback = editCallback;
        editCallback = null;
        if (callback != null) {
            if (completed) {
                callback.onConfirm();
            } else {
                callback.onDismiss();
            }
        }
    }

    public void stopEdit() {
        endEdit(editCount, false);
    }

    public boolean isEditing() {
        return editing;
    }

    public int getCurEdit() {
        return curEdit;
    }

    /**
     * Playback is not resumed later, so pausing ends the edit that is playing.
     */
    public void pausePlayback() {
        if (player != null) {
            stopEdit();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A detached view stops its edit and releases the player until it is attached again.
     */
    public void setDetached(boolean detached) {
        this.detached = detached;
        if (detached) {
            stopEdit();
        }
        released = detached;
    }

    public boolean isReleased() {
        return released;
    }
}
