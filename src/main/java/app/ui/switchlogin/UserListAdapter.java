/*
 * Backs the ListView of stored users: each row shows a user's type icon and name, plus a delete
 * icon. A delete click removes that user from the adapter's list and from storage, redraws the
 * rows, and then calls the OnDeleteListener with the ListView so the owner can react, for example
 * by hiding the list when it is empty. The list passed to the constructor is the one that gets
 * changed.
 */
package app.ui.switchlogin;

import app.sdk.util.ResourceIds;
import app.sdk.util.UserInfoUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.entity.User;

import java.util.List;

/**
 * 用户列表适配器，用于显示本地用户列表
 */
public class UserListAdapter extends BaseAdapter {

    /**
     * Called after a row's user has been removed, with parent being the ListView that requested
     * the row.
     */
    public interface OnDeleteListener {
        void onDelete(View parent);
    }

    private Context context;
    private List<User> users;
    private OnDeleteListener deleteListener;

    public UserListAdapter(Context context, List<User> users, OnDeleteListener listener) {
        this.context = context;
        this.users = users;
        this.deleteListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null, so getView fills nothing in.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so the IDs shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // Recycled rows are reused, and only new rows are inflated, without being attached to
        // parent.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "rn_users_item"), parent, false);
        }

        ImageView userTypeIcon = (ImageView) view.findViewById(ResourceIds.getViewId(context, "rn_users_item_user_type_iv"));
        TextView userNameText = (TextView) view.findViewById(ResourceIds.getViewId(context, "rn_users_item_user_name_tv"));
        ImageView deleteIcon = (ImageView) view.findViewById(ResourceIds.getViewId(context, "rn_users_item_delete_iv"));
        final User user = (User) getItem(position);

        if (user != null) {
            // Linked guests get the QQ or WX icon and phone users the phone icon. Any other type
            // keeps whatever icon a recycled row already had.
            if ("guest".equals(user.getType())) {
                userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_guest_icon"));
                if (user.isLinkedToQQ()) {
                    userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_qq_icon"));
                } else if (user.isLinkedToWX()) {
                    userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_wx_icon"));
                }
            } else if ("phone".equals(user.getType())) {
                userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_phone_icon"));
            }

            userNameText.setText(user.getName());
            // The listener captures this row's user and parent, so the delete acts on the user
            // bound when the row was drawn.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeUser(user);
                    if (deleteListener != null) {
                        deleteListener.onDelete(parent);
                    }
                }
            });
        }

        return view;
    }

    private void removeUser(User user) {
        // The list, then storage, then the redraw are updated in that order, so the listener's
        // later storage read already sees the deletion.
        users.remove(user);
        UserInfoUtil.deleteUser(context, user);
        notifyDataSetChanged();
    }
}
