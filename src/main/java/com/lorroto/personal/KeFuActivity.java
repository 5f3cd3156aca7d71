/*
 * Reuses the chat screen for the fixed account kefu and shows a fixed title.
 */
package com.lorroto.personal;

import android.os.Bundle;

import com.lorroto.message.MessageActivity;

/**
 * 客服：与商城客服账号 kefu 的单聊
 */
public class KeFuActivity extends MessageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which reads userId from the intent; the title is set
        // after super so it overwrites the nickname.
        getIntent().putExtra("userId", "kefu");
        super.onCreate(savedInstanceState);
        titletext.setText("客服");
    }
}
