/*
 * Stand-in for GameTextInput's InputConnection (Android Games SDK, not served): the connection an
 * input method edits the game's text through. Each edit is told to the listener as the new State;
 * setState puts a State in from the game's side. With forwardKeyEvents it works as a plain
 * connection that sends key events to its view.
 */
package com.google.androidgamesdk.gametextinput;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

public class InputConnection extends BaseInputConnection {
    private final Editable mEditable = Editable.Factory.getInstance().newEditable("");
    private EditorInfo mEditorInfo;
    private Listener mListener;

    public InputConnection(Context context, View targetView, Settings settings) {
        super(targetView, !settings.forwardKeyEvents);
        mEditorInfo = settings.editorInfo;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
    }

    @Override
    public Editable getEditable() {
        return mEditable;
    }

    public void setState(State state) {
        mEditable.replace(0, mEditable.length(), state.text);
        Selection.setSelection(mEditable, state.selectionStart, state.selectionEnd);
        if (state.composingRegionStart >= 0 && state.composingRegionEnd >= state.composingRegionStart) {
            super.setComposingRegion(state.composingRegionStart, state.composingRegionEnd);
        } else {
            removeComposingSpans(mEditable);
        }
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        return told(super.commitText(text, newCursorPosition));
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return told(super.setComposingText(text, newCursorPosition));
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        return told(super.setComposingRegion(start, end));
    }

    @Override
    public boolean finishComposingText() {
        return told(super.finishComposingText());
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return told(super.deleteSurroundingText(beforeLength, afterLength));
    }

    @Override
    public boolean setSelection(int start, int end) {
        return told(super.setSelection(start, end));
    }

    private boolean told(boolean result) {
        if (mListener != null) {
            mListener.stateChanged(new State(mEditable.toString(),
                    Selection.getSelectionStart(mEditable), Selection.getSelectionEnd(mEditable),
                    getComposingSpanStart(mEditable), getComposingSpanEnd(mEditable)), false);
        }
        return result;
    }
}
