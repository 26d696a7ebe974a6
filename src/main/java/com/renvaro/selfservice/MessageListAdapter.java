/*
 * Adapts a list of messages to rows showing sender, time, subject and content as plain text.
 * Messages with Received status are shown in bold and marked with the unread icon. Tapping a row
 * opens MessageActivity with the message UUID as its "MessageId" extra. The adapter keeps the list
 * it was given, so changes to that list change the rows.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvaro.business.messaging.Message;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.messaging.MessageStatus;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MessageListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Message> messages;
    
    public MessageListAdapter(Activity activity, List<Message> data) {

        this.activity = activity;
        this.messages = data;
    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public Object getItem(int position) {

        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        // A recycled row is reused, and every field, typeface and icon is set again below so it
        // shows nothing left over from the earlier message.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_message, null);
        }

        final Message message = messages.get(position);

        ((TextView)view.findViewById(R.id.message_item_sender)).setText(message.getFrom());
        ((TextView)view.findViewById(R.id.message_item_datetime)).setText(message.getDisplayTime());
        ((TextView)view.findViewById(R.id.message_item_subject)).setText(message.getSubject());
        ((TextView)view.findViewById(R.id.message_item_content)).setText(stripHtml(message.getContent()));
        
        ((TextView)view.findViewById(R.id.message_item_sender)).setTypeface(null, message.getStatus().equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView)view.findViewById(R.id.message_item_datetime)).setTypeface(null, message.getStatus().equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView)view.findViewById(R.id.message_item_subject)).setTypeface(null, message.getStatus().equals(MessageStatus.Received) ? Typeface.BOLD : Typeface.NORMAL);      
        view.findViewById(R.id.unread_message_icon).setVisibility(message.getStatus().equals(MessageStatus.Received) ? View.VISIBLE : View.INVISIBLE);
        
        // A new listener is bound on each call, so it always captures the message now shown in
        // this row.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


            	Intent intent = new Intent(activity, MessageActivity.class);
            	
            	intent.putExtra("MessageId", message.getUuid().toString());
            	
            	activity.startActivity(intent);
            }
        });

        // The row is registered for the activity's context menu on every bind, including recycled
        // rows.
        activity.registerForContextMenu(view);

        return view;
    }
    
    /**
     * Reduces HTML content to its text with Jsoup. If parsing throws, the warning is logged and an
     * empty string is shown.
     */
    private String stripHtml(String html) {
    	
    	String text = "";
    	
    	try {
			Document doc = Jsoup.parse(html);
			text = doc.text();
		} catch (Exception e) {
			AppLog.log(LogLevel.Warning, e);
		}
    	
    	return text;
    }
}
