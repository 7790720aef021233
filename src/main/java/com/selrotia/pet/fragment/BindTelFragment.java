/*
 * Shows one phone-number field whose title and submit behaviour depend on mode, and reports the
 * outcome through EditorListener: onTextChanged on success, onStart2 for the back arrow. Mode 2
 * stores the number under the preference key user_tel. Mode 1 passes only if the entry equals the
 * stored number. Invalid or mismatched entries just show a toast and leave the screen open.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.PrefsUtil;

/**
 * 绑定手机号（mode 2）或核对已绑定的手机号（mode 1）。
 */
public class BindTelFragment extends BaseFragment {

    private int mode;
    /**
     * Must be set before the user taps back or submit, because the click handlers call it without
     * a null check.
     */
    private EditorListener listener;
    private EditText telEdit;

    public static BindTelFragment newInstance(int mode) {
        BindTelFragment fragment = new BindTelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        // A missing argument gives 1, and any mode other than 2 behaves as checking.
        mode = getArguments().getInt("mode", 1);
        setContentLayout(R.layout.fragment_bind_tel);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        titleText.setText(mode == 2 ? R.string.bind_tel : R.string.check_tel);
        telEdit = (EditText) findView(R.id.et_tel);
        findView(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_topback:
                listener.onStart2();
                break;
            case R.id.submit_btn:
                String tel = telEdit.getText().toString().trim();
                // Accepts exactly 11 digits after trimming surrounding spaces; no other format
                // rule is applied.
                if (tel.length() != 11 || !TextUtils.isDigitsOnly(tel)) {
                    ToastUtil.show(getActivity(), "请输入正确的手机号");
                } else if (mode == 2) {
                    PrefsUtil.putString(getActivity(), "user_tel", tel);
                    listener.onTextChanged();
                } else if (tel.equals(PrefsUtil.getString(getActivity(), "user_tel"))) {
                    listener.onTextChanged();
                } else {
                    ToastUtil.show(getActivity(), "手机号与绑定的不一致");
                }
                break;
        }
    }
}
