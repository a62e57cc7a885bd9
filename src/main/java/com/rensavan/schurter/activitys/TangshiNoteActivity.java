/*
 * Shows a poem's note as HTML text under the poem's title, both read from the "title" and "note"
 * Intent extras that TangshiTrainActivity sends.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.rensavan.schurter.R;
import com.rensavan.schurter.widget.CustomUrlTextView;

public class TangshiNoteActivity extends NewBaseActivity {
    private CustomUrlTextView noteView;

    private String noteTitle;
    private String noteText;

    private void readIntentExtras() {
        Intent intent = getIntent();
        noteTitle = intent.getStringExtra("title");
        noteText = intent.getStringExtra("note");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tangshi_note;
    }

    @Override
    protected void initData() {
        // This must run first, since the next two steps read the fields it sets.
        readIntentExtras();

        setTitleText(noteTitle);
        // Passes a color resource id.
        noteView.setLinkColor(R.color.icon_blue);
        noteView.setHtmlText(noteText);
    }

    @Override
    protected void bindViews() {
        noteView = findViewById(R.id.tvNote);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
