/*
 * Renders UserAct entries with one of four layouts, chosen by the action value 1 to 4, all bound
 * by a shared ViewHolder. setData looks up the acting user in the inherited personDic, falling
 * back to a default PublicAddr, and fills in a status sentence, the labels in the second and third
 * layouts, the name, company and job, and the head image. The head container carries the
 * PublicAddr as its tag. The listener from setHeadClick reads that tag to show a not-certified
 * notice, open the user's own centre, or open another person's page.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.UserCenterActivity;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserAct;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.concurrent.Executor;

import org.json.JSONException;

public class UserAct2Adapter extends BaseUserActAdapter {

    public UserAct2Adapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the item straight from getList. An action outside 1 to 4 matches no case, so
        // convertView is returned as it came in.
        UserAct userAct = getList().get(position);
        int layoutId = 0;
        switch (userAct.action) {
        case 1:
            layoutId = R.layout.item_useract_11;
            // A new row is inflated when there is nothing to recycle or when the recycled row's
            // tag string differs from the action number. setHeadClick is called only at creation,
            // because the listener reads the person from the view tag on each click.
            if (convertView == null || !convertView.getTag().toString().equals("1")) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                viewHolder.setHeadClick();
                convertView.setTag(viewHolder);
            }
            // The holder is read back from the tag on both paths, so new and recycled rows are
            // bound the same way.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(userAct);
            break;
        case 2:
            layoutId = R.layout.item_useract_22;
            if (convertView == null || !convertView.getTag().toString().equals("2")) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.setHeadClick();
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(userAct);
            break;
        case 3:
            layoutId = R.layout.item_useract_33;
            if (convertView == null || !convertView.getTag().toString().equals("3")) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.setHeadClick();
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(userAct);
            break;
        case 4:
            layoutId = R.layout.item_useract_44;
            if (convertView == null || !convertView.getTag().toString().equals("4")) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.setHeadClick();
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(userAct);
            break;
        }

        return convertView;
    }

    class ViewHolder {
        /**
         * Cleared when the single-button notice is acted on.
         */
        private ConfirmDialog alert1Dialog;
        private View root;
        private TextView text_label_status;
        private ImageView image_person_2;
        private View image_person_2_container;
        private TextView text_person_name;
        private TextView text_person_job;
        private TextView text_my_label;
        private ViewReader reader;

        ViewHolder(View v) {
            root = v;
            reader = new ViewReader(v);
            text_label_status = reader.getTextView(R.id.text_label_status);
            image_person_2 = reader.getImageView(R.id.image_person_2);
            image_person_2_container = reader.getView(R.id.image_person_2_container);
            text_person_name = reader.getTextView(R.id.text_person_name);
            text_person_job = reader.getTextView(R.id.text_person_job);
            text_my_label = reader.getTextView(R.id.text_my_label);

        }

        public void setHeadClick() {
            View.OnClickListener m_clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// This relies on setData having put the row's PublicAddr on the container's
                	// tag.
                	PublicAddr addr = (PublicAddr) v.getTag();
                    // 点击头像后进入的
                    if (addr.userInfo.IsCer < 2) {
                        // An IsCer value below 2 counts as not certified, matching the other
                        // adapters where only 2 shows the badge. The notice's single button just
                        // dismisses the dialog.
                        AppDialog.showConfirmDialogSingelButton(getContext(), "该用户暂未认证", new ConfirmDialog.ActionListener() {
                            @Override
                            public void onAction(int bt, ConfirmDialog dialog, Object extends1) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                alert1Dialog = null;
                            }
                        });
                    } else {
                        // A tap on the logged-in user's own head opens the user centre. Any other
                        // user's PublicAddr is passed as the publicaddr extra, so PublicAddr has
                        // to be a type that Intent.putExtra accepts.
                        if (addr.userInfo.UserId == Const.LoginUser.UserId) {
                            getContext().startActivity(new Intent(getContext(), UserCenterActivity.class));
                        } else {
                            Intent intent = new Intent(getContext(), PersonActivity.class);
                            intent.putExtra("publicaddr", addr);
                            getContext().startActivity(intent);
                        }
                    }

                }
            };

            // Only layouts that contain the head container get the listener.
            if (image_person_2_container != null)
                image_person_2_container.setOnClickListener(m_clickListener);
        }

        void setData(UserAct userAct) { 
            // 通过从集合中取得用户名字,然后传到string
            image_person_2.setImageResource(R.color.app_context_bg);
            // personDic must be set through setDic before rows bind; a user id missing from the
            // map falls back to PublicAddr.defaultPerson.
            PublicAddr person = personDic.get(userAct.user_id);
            if (person == null) {
                try {
                    person = PublicAddr.defaultPerson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The name falls back to UserName when the card name is empty; unlike AddrListAdapter,
            // there is no RealName step.
            String name = person.card.getName();
            if (TextUtils.isEmpty(name)) {
                name = person.userInfo.UserName;
            }
            // The root view's id tells which of the four layouts this holder wraps. Each branch
            // formats the action label with the name, and the second and third layouts also show
            // the label text.
            if (root.getId() == R.id.useract_1) {
                text_label_status.setText(String.format(userAct.getActionLabel2(), name));

            }

            if (root.getId() == R.id.useract_2) {
                text_label_status.setText(String.format(userAct.getActionLabel2(), name));
                text_my_label.setText(userAct.labels);

            }
            if (root.getId() == R.id.useract_3) {
                text_label_status.setText(String.format(userAct.getActionLabel2(), name));
                text_my_label.setText(userAct.labels);

            }
            if (root.getId() == R.id.useract_4) {
                text_label_status.setText(String.format(userAct.getActionLabel2(), name));

            }

            text_person_name.setText(name);
            // Joins company and job with a single space.
            text_person_job.setText(person.card.getCompany() + " " + person.card.getJob());
            if (image_person_2 != null) {
                // Stores the person on the container so the head click listener can read it.
                image_person_2_container.setTag(person);

                new ImageTask(context.get(), Api.picSmallHeadFile(person.userInfo.HeadImage), image_person_2, R.drawable.head_default_boy)
                        .executeOnExecutor(new Executor() {

                            @Override
                            public void execute(Runnable command) {
                                Utils.run(command);
                            }
                        }, new Void[] {});
            }
        }

    }

}
