/*
 * Lets the user create a personal custom entry (a title plus semicolon-terminated content) or edit
 * an existing one. Entries are kept as a JSON array under the "personalCustomContent" key in
 * AppHelper. onCreate reads the launching intent first: a "position" extra above -1 selects edit
 * mode, and the "train_model" extra is parsed with fastjson into the entry that fillFields copies
 * into the two fields. Saving rereads the whole stored array, changes or prepends one entry, and
 * writes the array back.
 */
package com.rensavan.schurter.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.model.PersonalCustomModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;

import java.util.List;

public class AddPersonalCustomActivity extends BaseActivity {

    /**
     * -1 means a new entry. Any other value is the list index of the entry being edited, taken
     * from the "position" extra.
     */
    private int editIndex = -1;
    private EditText titleEdit;
    private EditText contentEdit;
    private Button saveButton;
    private PersonalCustomModel editingModel;
    private AppHelper store;

    private void initViews() {
        saveButton = (Button) findViewById(R.id.btnAction);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        contentEdit = (EditText) findViewById(R.id.etContent);
        setTitle2("自定义添加");
    }

    private void readIntentExtras() {
        editIndex = getIntent().getIntExtra("position", -1);
        if (editIndex > -1) {
            String modelJson = getIntent().getStringExtra("train_model");
            editingModel = JSON.parseObject(modelJson, PersonalCustomModel.class);
        }
    }

    private void fillFields() {
        if (editIndex > -1 && editingModel != null) {
            titleEdit.setText(editingModel.getTitle());
            contentEdit.setText(editingModel.getContent());
        }
    }

    private void finishWithResult() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void saveCustom() {
        String rawContent = contentEdit.getText().toString();
        String title = titleEdit.getText().toString();
        // Empty content stops the save before anything is read or written. The title may be empty.
        if (TextUtils.isEmpty(rawContent)) {
            Toast.makeText(this, "内容不能为空，请输入", Toast.LENGTH_LONG).show();
            return;
        }
        // Full-width semicolons become ASCII, and one is appended when missing. For example, "a；b"
        // is stored as "a;b;", while "a;" stays as it is.
        String normalized = rawContent.replaceAll("；", ";");
        if (!normalized.endsWith(";")) {
            normalized += ";";
        }
        // Defaults to an empty JSON array, so the first save yields a list holding only the new
        // entry.
        String json = store.getString2("personalCustomContent", "[]");
        List<PersonalCustomModel> models = JSON.parseArray(json, PersonalCustomModel.class);
        PersonalCustomModel newModel = new PersonalCustomModel();
        newModel.setTitle(title);
        newModel.setContent(normalized);
        // In edit mode the stored entry keeps its slot and is changed in place. This relies on
        // editIndex still being a valid index into the stored list.
        if (editIndex > -1) {
            models.get(editIndex).setTitle(title);
            models.get(editIndex).setContent(normalized);
        } else {
            models.add(0, newModel);
        }
        AppUtils.logEvent("personalCustomContent:" + JSON.toJSONString(models));
        store.saveString("personalCustomContent", JSON.toJSONString(models));
    }

    private void bindListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCustom();
                // saveCustom returns without storing when the content is empty, so this same check
                // keeps the screen open in that case instead of reporting RESULT_OK.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    return;
                }
                finishWithResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.add_personal_custom);

        readIntentExtras();

        store = new AppHelper(this);
        initViews();
        bindListeners();
        fillFields();
    }

}
