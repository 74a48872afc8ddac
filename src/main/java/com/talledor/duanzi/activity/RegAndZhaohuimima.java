/*
 * Serves both registration (style 0) and password recovery (style 1), chosen by the "style" intent
 * extra. IniView reads the style, sets the title and binds the submit button to the matching
 * endpoint. Submission runs yanzheng first, then Post_data posts the form in the background and
 * maps the server's reply code to a toast. On success, and also on back, the screen returns
 * RESULT_OK with username and password extras to its caller and finishes.
 */
package com.talledor.duanzi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Post;

/**
 * 该界面包含了注册、找回密码的功能
 * 
 * Style:0代表是注册，1代表是找回密码
 * 
 */
public class RegAndZhaohuimima extends ParentActivity {
    EditText edt_username, edt_password, edt_mail;
    ProgressBar progressbar;
    Button btn_zhuce;
    /**
     * Only 0 and 1 are handled; any other value leaves the title unset and the submit button
     * without a listener.
     */
    int Style = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regandzhaohuimima);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void IniView() {
        super.IniView();
        Style = getIntent().getIntExtra("style", 0);
        Button button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back also reports RESULT_OK, with empty username and password, so the caller
                // receives nothing to fill in.
                setResult(RESULT_OK,
                        new Intent(RegAndZhaohuimima.this, Login.class)
                                .putExtra("username", "").putExtra("password",
                                        ""));
                finish();

            }
        });
        Button button_right = (Button) findViewById(R.id.button_right);
        button_right.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_mail = (EditText) findViewById(R.id.edt_mail);
        btn_zhuce = (Button) findViewById(R.id.btn_zhuce);
        if (Style == 0) {
            title.setText("注册");
            btn_zhuce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (yanzheng()) {
                        // The endpoint path is passed as params[0]; both modes share the same
                        // Post_data task.
                        new Post_data().execute("r=api/SignUp");
                    }
                }
            });
        } else if (Style == 1) {
            title.setText("找回密码");
            // 找回密码不需要密码，填入占位值以通过校验
            edt_password.setText("1");
            edt_password.setVisibility(View.GONE);
            btn_zhuce.setText("找回密码");
            btn_zhuce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (yanzheng()) {
                        new Post_data().execute("r=api/GetPwd");
                    }
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure, with one toast each. Spaces and newlines
     * are removed before the empty test, so "  \n" counts as empty; tabs are not removed. The
     * email must pass GF_ShowLogin.Is_Email.
     */
    boolean yanzheng() {
        boolean valid = true;
        if (("").equals(edt_username.getText().toString().replace(" ", "")
                .replace("\n", ""))) {
            GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "用户名不能为空！");
            valid = false;
        } else if (("").equals(edt_password.getText().toString()
                .replace(" ", "").replace("\n", ""))) {
            GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "密码不能为空！");
            valid = false;
        } else if (!GF_ShowLogin.Is_Email(edt_mail.getText().toString())) {
            GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "邮箱格式不正确！");
            valid = false;
        }
        return valid;

    }

    @Override
    public void IniState() {
        super.IniState();
    }

    class Post_data extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Both endpoints receive the same fields; in recovery mode the password sent is the
            // hidden placeholder set in IniView.
            return Post.Post_Reg(params[0], edt_username.getText().toString(),
                    edt_password.getText().toString(), edt_mail.getText()
                            .toString(), "1", "", "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reply codes: "1" success, "3" email unknown, "0" request failed, "-2" username
            // taken, "-1" email taken. Any other reply, including null, shows no message but still
            // hides the progress bar.
            if ("1".equals(result)) {
                if (Style == 0)
                    GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "注册成功！");
                else {
                    GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this,
                            "新密码已发送到您的邮箱，请注意查收！");
                }
                // The password is handed back only after registration; recovery returns an empty
                // password because the field held only the placeholder.
                setResult(
                        RESULT_OK,
                        new Intent(RegAndZhaohuimima.this, Login.class)
                                .putExtra("username",
                                        edt_username.getText().toString())
                                .putExtra("password", Style == 0
                                        ? edt_password.getText().toString() : ""));
                finish();

            } else if ("3".equals(result)) {
                GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "邮箱不存在！");
            } else if ("0".equals(result)) {
                GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "申请失败！");
            } else if ("-2".equals(result)) {
                GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "该用户名已存在！");
            } else if ("-1".equals(result)) {
                GF_ShowLogin.Show_Toast(RegAndZhaohuimima.this, "该邮箱已存在！");
            }
            progressbar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown from before the request starts until onPostExecute hides it.
            progressbar.setVisibility(View.VISIBLE);
        }

    }

}
