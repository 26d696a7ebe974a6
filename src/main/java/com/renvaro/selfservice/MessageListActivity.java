package com.renvaro.selfservice;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessageListener;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.common.Event;
import com.renvaro.selfservice.centralbeds.R;

import java.util.List;

/**
 * The user's messages, newest first, listed again whenever they change; a message is opened by a tap and deleted
 * from its context menu.
 */
public class MessageListActivity extends ListActivity implements MessageListener {

    private View contextView;

    @Override
    protected void onResume() {
        super.onResume();
        MessageManager.Instance.addListener(this);
        setListAdapter(new MessageListAdapter(this, MessageManager.Instance.getMessages()));
    }

    @Override
    protected void onPause() {
        MessageManager.Instance.removeListener(this);
        super.onPause();
    }

    @Override
    public void onMessagesChanged(final Event<List<Message>> event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setListAdapter(new MessageListAdapter(MessageListActivity.this, event.getValue()));
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        contextView = view;
        menu.add(R.string.message_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = getListView().getPositionForView(contextView);
        Message message = (Message) getListAdapter().getItem(position);
        MessageManager.Instance.deleteMessage(message.getUuid());
        return true;
    }
}
