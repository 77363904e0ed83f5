/*
 * Lets the user edit country, province and city. The three starting values come from the launching
 * intent's extras and prefill three text fields, each with its own TextWatcher built from this
 * activity. Back closes without setting a result, while the save button returns the three texts
 * under RESULT_OK only when all are non-empty and at least one differs from its starting value.
 * Unchanged input opens a non-cancelable dialog instead, and any empty field shows a toast.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

/**
 * 国家、省、市选择
 */
public class UserProvinceCicyActicivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton, saveButton;
    private String country;

    private String province;

    private String city;

    EditText provinceEdit;
    EditText countryEdit;
    EditText cityEdit;
    private TextWatcher countryWatcher = new SixCharLimitWatcher(this);
    private TextWatcher provinceWatcher = new FourCharLimitWatcher(this);
    private TextWatcher cityWatcher =new FourCharLimitWatcherE(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.edit_province_city);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // Requires the launching intent to carry an extras bundle, since getExtras() returns null
        // otherwise; a missing key just leaves the field null.
        country = getIntent().getExtras().getString("country");
        province = getIntent().getExtras().getString("province");
        city = getIntent().getExtras().getString("city");
    }

    private void initViews() {
        View topLayout = this.findViewById(R.id.layout_top);

        TextView titleView = (TextView) topLayout.findViewById(R.id.name_label);
        titleView.setText(R.string.user_life_addr);

        backButton = (TextView) topLayout.findViewById(R.id.common_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText("");
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setOnClickListener(this);

        saveButton = (TextView) topLayout.findViewById(R.id.right_view);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.common_button_save);
        saveButton.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        countryEdit = (EditText) findViewById(R.id.et_country);
        // Watchers are attached before the prefill below, so the starting values pass through them
        // too.
        countryEdit.addTextChangedListener(countryWatcher);
        provinceEdit = (EditText) findViewById(R.id.et_province);
        provinceEdit.addTextChangedListener(provinceWatcher);
        cityEdit = (EditText) findViewById(R.id.et_city);
        cityEdit.addTextChangedListener(cityWatcher);
        // Empty or null starting values leave the field empty.
        if (!TextUtils.isEmpty(country))
            countryEdit.setText(country);
        if (!TextUtils.isEmpty(province))
            provinceEdit.setText(province);
        if (!TextUtils.isEmpty(city))
            cityEdit.setText(city);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so only the back and right-hand save views act.
        switch (v.getId()) {
            case R.id.common_back:
                // Closes without calling setResult, so the caller gets RESULT_CANCELED and no
                // data.
                finish();
                break;
            case R.id.right_view:
                saveInput();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    private void saveInput() {
        // The keyboard is hidden first, whichever branch follows.
        DisplayUtil.hideSoftInput(this);
        try{
            if (!TextUtils.isEmpty(countryEdit.getText().toString())&&!TextUtils.isEmpty(provinceEdit.getText().toString())&&!TextUtils.isEmpty(cityEdit.getText().toString())) {
                // TextUtils.equals treats two nulls as equal and null against text as different,
                // so a null starting value with typed text counts as a change. For example,
                // changing only the city sends all three values back.
                if(TextUtils.equals(country, countryEdit.getText().toString())&&TextUtils.equals(province, provinceEdit.getText().toString())&&TextUtils.equals(city, cityEdit.getText().toString())) {
                    showDiscardDialog();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("country", countryEdit.getText().toString());
                    intent.putExtra("province", provinceEdit.getText().toString());
                    intent.putExtra("city", cityEdit.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }else {
                ToastUtils.show(R.string.user_input_null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Non-cancelable, so back or an outside touch cannot dismiss it; the user must pick the 是 or 否
     * button, each handled by its own listener bound to this activity.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.user_country_nochange)
                .setCancelable(false)
                .setPositiveButton("是", new ExitDialogListener(this))
                .setNegativeButton("否", new CancelDialogListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
