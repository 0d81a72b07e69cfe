/*
 * Records voice while the button is held: ACTION_DOWN creates a time-named .amr file under
 * ChatActivity.RECORD_ROOT_PATH and starts a VoiceRecorder, and ACTION_UP or ACTION_CANCEL stops
 * it and reports to the listener. A non-null recorder marks a recording in progress, so a release
 * with no successful start does nothing. The button shows the release hint while recording and its
 * earlier text afterwards.
 */
package com.fendavo.sharecom.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.util.VoiceRecorder;

import java.io.File;

/**
 * 按住录音、松开结束的按钮：录音存到 ChatActivity.RECORD_ROOT_PATH，结束后把文件路径和时长（秒）交给监听
 */
public class NewRecordButton extends Button {
    private OnFinishedRecordListener finishedListener;
    private VoiceRecorder recorder;
    private String audioPath;
    private long startTime;
    private CharSequence idleText;

    public interface OnFinishedRecordListener {
        /** 录音结束：文件路径，时长（秒，不足 1 秒为 0） */
        void onFinishedRecord(String audioPath, int time);

        /** 录音结束，开始处理录音文件 */
        void onStartConvert();
    }

    public NewRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    finishRecord();
                }
                break;
        }
        // Returning true claims the gesture so the release events arrive; super.onTouchEvent is
        // skipped, so click listeners and pressed state never fire.
        return true;
    }

    private void startRecord() {
        File dir = new File(ChatActivity.RECORD_ROOT_PATH);
        dir.mkdirs();
        // Named from System.currentTimeMillis, so each press writes a new file.
        File file = new File(dir, System.currentTimeMillis() + ".amr");
        audioPath = file.getPath();
        try {
            file.createNewFile();
            recorder = new VoiceRecorder(new Handler(), getContext());
            recorder.start(audioPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure creating the file or starting the recorder leaves recorder null, so the
            // matching release skips finishRecord.
            recorder = null;
            return;
        }
        startTime = SystemClock.uptimeMillis();
        // The text at press time is kept so finishRecord can restore it.
        idleText = getText();
        setText(R.string.chat_release_to_end);
    }

    private void finishRecord() {
        recorder.stopRecord();
        recorder = null;
        setText(idleText);
        finishedListener.onStartConvert();
        // A listener must be set before the first release; onStartConvert fires before
        // onFinishedRecord. Duration is whole seconds rounded down from uptime, e.g. 2,999 ms
        // gives 2 and a tap under 1 s gives 0.
        finishedListener.onFinishedRecord(audioPath, (int) ((SystemClock.uptimeMillis() - startTime) / 1000));
    }
}
