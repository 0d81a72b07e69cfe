/*
 * Chat transcript adapter that keeps its own list of messages keyed by msgId. append and
 * updateItem replace a known message in place, and appendAll merges a page of history without
 * duplicates. getView picks the left or right layout by comparing the sender with the logged-in
 * user, then shows one kind of content. Resend and image-save actions go back through the two
 * callback interfaces, which must be set before those taps happen.
 */
package com.fendavo.sharecom.im.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.PhizHelper;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.util.UniversalImageLoader;
import com.fendavo.sharecom.util.VoiceOnClickListener;
import com.fendavo.sharecom.view.photo.show.ShowPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：对方的消息在左，自己的在右；文字（含表情）、图片、语音、位置（图片），
 * 自己的消息显示发送中 / 发送失败（点击重发）
 */
public class MessageListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /** 会话名称，没有发送者昵称的消息显示它 */
    private String chatName;
    /**
     * Only append, appendAll and updateItem change this list, and each of them notifies the view.
     */
    private List<RecMessageItem> list = new ArrayList<RecMessageItem>();
    private UniversalImageLoader imageLoader;
    private ResendMsgIfc mResendMsgIfc;
    private SaveImageIfc mSaveImageIfc;

    public interface ResendMsgIfc {
        void resendMsg(RecMessageItem message, int position);
    }

    public interface SaveImageIfc {
        void saveImageResult(boolean isSuccess);
    }

    public MessageListAdapter(Context context, String chatName) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.chatName = chatName;
        imageLoader = new UniversalImageLoader(context);
    }

    public void setmResendMsgIfc(ResendMsgIfc mResendMsgIfc) {
        this.mResendMsgIfc = mResendMsgIfc;
    }

    public void setmSaveImageIfc(SaveImageIfc mSaveImageIfc) {
        this.mSaveImageIfc = mSaveImageIfc;
    }

    /** 加在最后；已显示的同一条消息则更新它 */
    public void append(RecMessageItem msg) {
        // A linear scan by msgId, so appending a message that is already shown, such as a status
        // echo, replaces it instead of adding a duplicate.
        int index = indexOf(msg.getMsgId());
        if (index >= 0) {
            list.set(index, msg);
        } else {
            list.add(msg);
        }
        notifyDataSetChanged();
    }

    /**
     * 合并一页按时间排列的消息，已显示的不再重复：与已显示的消息相邻的插在它们旁边，
     * 不相邻的一页比已显示的早则放在前面，否则放在后面
     */
    public void appendAll(List<RecMessageItem> msgs) {
        // before collects new messages seen before any message already shown. at is the insertion
        // point after the latest matched message, and stays -1 until one matches.
        List<RecMessageItem> before = new ArrayList<RecMessageItem>();
        int at = -1;
        for (RecMessageItem msg : msgs) {
            int index = indexOf(msg.getMsgId());
            if (index >= 0) {
                // A match puts the pending messages just before the matched one and moves the
                // insertion point right after it. For list [B,C] and page [A,B,X]: A waits, B
                // matches at 0 so A goes to 0 and at becomes 2, then X goes in at 2, giving
                // [A,B,X,C].
                list.addAll(index, before);
                at = index + before.size() + 1;
                before.clear();
            } else if (at >= 0) {
                list.add(at++, msg);
            } else {
                before.add(msg);
            }
        }
        if (!before.isEmpty()) {
            // If nothing matched, the whole page goes in front when its last sendTime, compared as
            // a string, is not later than the first one shown. Otherwise, or when the list is
            // empty, it goes at the end.
            if (!list.isEmpty() && before.get(before.size() - 1).getSendTime().compareTo(list.get(0).getSendTime()) <= 0) {
                list.addAll(0, before);
            } else {
                list.addAll(before);
            }
        }
        notifyDataSetChanged();
    }

    /** 更新已显示的一条消息（如发送状态） */
    public void updateItem(RecMessageItem msg) {
        int index = indexOf(msg.getMsgId());
        if (index >= 0) {
            list.set(index, msg);
            notifyDataSetChanged();
        }
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the logged-in user's own message and type 0 anyone else's. Two view types let
        // recycled rows keep the layout that matches.
        return UserPrefs.getUserId().equals(list.get(position).getSendId()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecMessageItem msg = list.get(position);
        final boolean isMine = getItemViewType(position) == 1;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated once per recycled row, with the holder caching the lookups. The sending bar
            // and fail icon are used only on own rows, and the name only on others' rows.
            convertView = mInflater.inflate(isMine ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.chatTimeText);
            holder.avatarImg = (ImageView) convertView.findViewById(R.id.chatAvatarImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.chatNameText);
            holder.contentText = (TextView) convertView.findViewById(R.id.chatContentText);
            holder.contentImg = (ImageView) convertView.findViewById(R.id.chatContentImg);
            holder.voiceLayout = convertView.findViewById(R.id.chatVoiceLayout);
            holder.voiceImg = (ImageView) convertView.findViewById(R.id.chatVoiceImg);
            holder.voiceTimeText = (TextView) convertView.findViewById(R.id.chatVoiceTimeText);
            holder.sendingBar = convertView.findViewById(R.id.chatSendingBar);
            holder.failImg = (ImageView) convertView.findViewById(R.id.chatFailImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 与上一条不在同一分钟时显示时间
        String time = msg.getSendTime();
        // The first 16 characters of sendTime are both the header text and the grouping key. The
        // header shows on the first row and wherever the previous message's time does not start
        // with this prefix.
        String minute = time.length() > 16 ? time.substring(0, 16) : time;
        boolean showTime = position == 0 || !list.get(position - 1).getSendTime().startsWith(minute);
        holder.timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.timeText.setText(minute);

        if (isMine) {
            holder.avatarImg.setImageResource(R.drawable.ic_default_avatar);
            holder.sendingBar.setVisibility(msg.getStatus() == RecMessageItem.STATUS_SENDING ? View.VISIBLE : View.GONE);
            holder.failImg.setVisibility(msg.getStatus() == RecMessageItem.STATUS_FAILED ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, so it captures this row's message and position
            // instead of those of a recycled row.
            holder.failImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResendMsgIfc.resendMsg(msg, position);
                }
            });
        } else {
            imageLoader.imgLoaderNoRepeat(msg.getSendUserAvatar(), holder.avatarImg, R.drawable.ic_default_avatar, true);
            holder.nameText.setText(StringUtil.isEmpty(msg.getSendNickName()) ? chatName : msg.getSendNickName());
        }

        // All three content views are hidden first, because a recycled row may still show the
        // previous message's kind of content.
        holder.contentText.setVisibility(View.GONE);
        holder.contentImg.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        switch (msg.getMsgType()) {
            // Types 1 and 3 both show an image loaded from the message content. A tap passes the
            // shown bitmap to the full-screen viewer through a static field, and a long press
            // saves it.
            case 1:
            case 3:
                holder.contentImg.setVisibility(View.VISIBLE);
                imageLoader.imgLoaderNoRepeat(msg.getContent(), holder.contentImg, R.drawable.ic_chat_image_default, false);
                holder.contentImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SavePicture.mBitmap = bitmapOf((ImageView) v);
                        mContext.startActivity(new Intent(mContext, ShowPictureActivity.class));
                    }
                });
                holder.contentImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        saveImage(bitmapOf((ImageView) v));
                        return true;
                    }
                });
                break;
            case 2:
                holder.voiceLayout.setVisibility(View.VISIBLE);
                // The record time is followed by a double quote mark, so 5 is shown as 5".
                holder.voiceTimeText.setText(msg.getRecordTime() + "\"");
                holder.voiceImg.setBackgroundResource(R.drawable.ic_left_rvoice3_n);
                // The voice content is stored on the layout's tag, and a new VoiceOnClickListener
                // is bound with this row's icon view.
                holder.voiceLayout.setTag(msg.getContent());
                holder.voiceLayout.setOnClickListener(new VoiceOnClickListener(mContext, holder.voiceImg));
                break;
            // Type 0 and any unknown type fall back to text, which PhizHelper turns into a
            // spannable sized to the text view's font.
            default:
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(PhizHelper.convertNormalStringToSpannableString(mContext,
                        msg.getContent(), holder.contentText.getTextSize()));
                break;
        }
        return convertView;
    }

    /**
     * Returns null unless the view currently holds a BitmapDrawable, so a tap before the image has
     * loaded can pass null onward.
     */
    private Bitmap bitmapOf(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** 长按图片保存到本地图片目录，结果交给 SaveImageIfc */
    private void saveImage(Bitmap bitmap) {
        boolean isSuccess = false;
        if (bitmap != null) {
            String path = ImageUtil.saveBitmapToLocal(bitmap, ImageUtil.getPhotoName());
            // Success means the returned path is a file with content; a missing file has length 0
            // and counts as a failure.
            isSuccess = new File(path).length() > 0;
        }
        mSaveImageIfc.saveImageResult(isSuccess);
    }

    private static class ViewHolder {
        TextView timeText;
        ImageView avatarImg;
        TextView nameText;
        TextView contentText;
        ImageView contentImg;
        View voiceLayout;
        ImageView voiceImg;
        TextView voiceTimeText;
        View sendingBar;
        ImageView failImg;
    }
}
