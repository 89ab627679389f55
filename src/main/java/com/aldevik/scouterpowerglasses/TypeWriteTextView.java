/*
 * Types queued quotes into the view word by word, each on a new line below the text already shown.
 * Adding quotes cancels the finish timer and runs queueRunnable, which takes one quote per
 * quoteDelay and hands it to typeText. typeText resets the word state and starts wordRunnable,
 * which rewrites the whole text with one more word every wordDelay. Once the queue is empty, a
 * four-second timer clears the text and calls the OnFinishListener.
 */
package com.aldevik.scouterpowerglasses;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * TextView that slowly shows text supplied from a queue.
 */

public final class TypeWriteTextView extends TextView {
    private ScrollView scrollView;
    /**
     * These are the words of the quote being typed and how many of them are shown. currentText
     * holds the text that was there before that quote began.
     */
    private List<String> words = Collections.emptyList();
    private int wordIndex;
    private ArrayList<String> quoteQueue;
    private long wordDelay;
    private final long startDelay;
    private final long quoteDelay;
    private final Handler handler;
    private OnFinishListener eventListener;
    private CountDownTimer finishTimer;
    private String currentText;

    public TypeWriteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        quoteQueue = new ArrayList<>();
        currentText = "";
        wordDelay = 100L;
        startDelay = 1000L;
        quoteDelay = 2500L;
        // The no-argument Handler binds to the looper of the thread that builds the view, so both
        // runnables run on that thread.
        handler = new Handler();
        finishTimer = new CountDownTimer(4000L, 4000L) {
            public void onFinish() {
                setText("");
                if (eventListener != null) {
                    eventListener.onFinished();
                }

            }

            public void onTick(long millisUntilFinished) {
            }
        };
        this.queueRunnable = new Runnable() {
            public void run() {

                if (!quoteQueue.isEmpty()) {
                    typeText(quoteQueue.get(0));
                    quoteQueue.remove(0);
                    handler.postDelayed(this, quoteDelay);
                } else {
                    finishTimer.cancel();
                    finishTimer.start();
                }

            }
        };
        this.wordRunnable = new Runnable() {
            public void run() {
                // On the first run wordIndex is 0, so only the line break appears. For example, ">
                // hi there" splits into three words and shows "", ">", "> hi" and "> hi there"
                // over four runs before stopping.
                setText(currentText + System.getProperty("line.separator") + TextUtils.join(" ", words.subList(0, wordIndex)));
                if (wordIndex < words.size()) {
                    ++wordIndex;
                    handler.postDelayed(this, wordDelay);
                }

            }
        };
    }

    public final void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public final void setEventListener(OnFinishListener listener) {
        this.eventListener = listener;
    }

    public final void typeText(CharSequence txt) {
        String line = "> " + txt;
        currentText = getText().toString();
        words = Arrays.asList(Pattern.compile("\\s+").split(line, -1));
        wordIndex = 0;
        // Dropping a pending wordRunnable stops any quote still being typed, and its partial words
        // stay in currentText.
        handler.removeCallbacks(wordRunnable);
        handler.postDelayed(wordRunnable, startDelay);

    }

    public final void addQuotes(List<String> quoteArray) {
        finishTimer.cancel();
        quoteQueue.addAll(quoteArray);
        scheduleQueue();
    }

    public final void addQuote(String quote) {
        finishTimer.cancel();
        quoteQueue.add(quote);
        scheduleQueue();
    }

    private void scheduleQueue() {
        // Removing and then posting runs the queue at once, so a newly added quote can start
        // before the previous quoteDelay has passed, and at most one queueRunnable is pending.
        handler.removeCallbacks(queueRunnable);
        handler.post(queueRunnable);
    }

    private final Runnable queueRunnable;
    private final Runnable wordRunnable;

    public interface OnFinishListener {
        void onFinished();
    }
}
