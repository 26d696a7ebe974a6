package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.selfservice.centralbeds.R;

import java.util.UUID;

/**
 * One message, reached from the message list or from a new-message notification; opening it marks it read.
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        UUID messageId = UUID.fromString(intent.getStringExtra("MessageId"));
        Message message = MessageManager.Instance.getMessage(messageId);
        if (message == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.message_subject)).setText(message.getSubject());
        ((TextView) findViewById(R.id.message_sender)).setText(message.getFrom() + "  " + message.getDisplayTime());
        ((TextView) findViewById(R.id.message_content)).setText(Html.fromHtml(message.getContent()));
        MessageManager.Instance.markAsRead(messageId);
    }
}
