/*
 * Shows the signed-in member's profile card and a menu of links, and lets the member change their
 * avatar. The root view is inflated once and reused. onActivityCreated calls load, which fetches
 * member info and fills the text views, the star bar and the avatar thumbnail. Menu taps open
 * other activities, a web page or the dialer. A tap on the avatar opens a chooser for camera or
 * gallery. Both photo requests are started on the host activity, so their results arrive in that
 * activity's onActivityResult, not in this fragment.
 */
package com.quariren.mckn.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.BaseWebview;
import com.quariren.mckn.NormalFragment;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.view.WhiteStarBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class My extends NormalFragment implements View.OnClickListener {
    private LinearLayout account_lay;
    private LinearLayout my_user_bg;
    private LinearLayout address_lay;
    private LinearLayout about_us;
    private LinearLayout servicetel;
    private LinearLayout myorder_lay;
    LinearLayout dyq_lay;
    LinearLayout wdsc_lay;
    private LinearLayout service_lay;
    private LinearLayout system_lay;
    private LinearLayout guide_lay;
    private LinearLayout call_lay;
    private LinearLayout mark_lay;
    private View rootView;
    TextView copn;
    TextView mkn;
    TextView nik;
    TextView dyq;
    TextView wdsc;
    /**
     * Shows the member's cre value divided by two.
     */
    WhiteStarBar room_ratingbar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls reuse rootView, so its widgets and
        // listeners are wired up once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my, null);
            my_user_bg = (LinearLayout) rootView.findViewById(R.id.my_user_bg);
            address_lay = (LinearLayout) rootView.findViewById(R.id.address_lay);
            about_us = (LinearLayout) rootView.findViewById(R.id.about_us);
            servicetel = (LinearLayout) rootView.findViewById(R.id.servicetel);
            myorder_lay = (LinearLayout) rootView.findViewById(R.id.myorder_lay);
            account_lay = (LinearLayout) rootView.findViewById(R.id.account_lay);
            service_lay = (LinearLayout) rootView.findViewById(R.id.service_lay);
            system_lay = (LinearLayout) rootView.findViewById(R.id.system_lay);
            wdsc_lay = (LinearLayout) rootView.findViewById(R.id.wdsc_lay);
            dyq_lay = (LinearLayout) rootView.findViewById(R.id.dyq_lay);
            guide_lay = (LinearLayout) rootView.findViewById(R.id.guide_lay);
            call_lay = (LinearLayout) rootView.findViewById(R.id.call_lay);
            mkn = (TextView) rootView.findViewById(R.id.mkn);
            copn = (TextView) rootView.findViewById(R.id.copn);
            nik = (TextView) rootView.findViewById(R.id.nik);
            room_ratingbar = (WhiteStarBar) rootView.findViewById(R.id.room_ratingbar);
            thumbnailThree = (BootstrapCircleThumbnail) rootView.findViewById(R.id.thumbnailThree);
            thumbnailThree.setOnClickListener(this);
            address_lay.setOnClickListener(this);
            about_us.setOnClickListener(this);
            servicetel.setOnClickListener(this);
            dyq_lay.setOnClickListener(this);
            wdsc_lay.setOnClickListener(this);
            myorder_lay.setOnClickListener(this);
            account_lay.setOnClickListener(this);
            service_lay.setOnClickListener(this);
            system_lay.setOnClickListener(this);
            guide_lay.setOnClickListener(this);
            call_lay.setOnClickListener(this);
            // Header height is fixed at 42/96 of the screen width, using integer division: a width
            // of 1080 gives 1080 * 42 / 96 = 472 pixels.
            my_user_bg.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, (Configuration.SCWIDTH * 42 / 96)));
        }
        // A reused view may still be attached to the previous container; adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTopText("我的");
        // Runs each time the host activity is created, so returning to a recreated activity
        // fetches the profile again.
        load();
    }

    /**
     * start opens the progress dialog and stores it in the callback's dialog field; processResp
     * and fail both dismiss it, so they rely on start having run first.
     */
    public void load() {
        new DataUtil().GetMemberInfo(new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(resp);
                    // result 0 means success and "data" is an object; any other result means
                    // "data" is a message string, which is shown as a toast.
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        final String img = obj.getString("img");
                        final String nik = obj.getString("nik");
                        // The value is discarded, but getString still throws JSONException when
                        // the key is absent, which skips every later update in this block.
                        obj.getString("acc");
                        String cre = obj.getString("cre");
                        String copn = obj.getString("copn");
                        String mkn = obj.getString("mkn");
                        My.this.copn.setText(copn);
                        My.this.mkn.setText(mkn);
                        My.this.nik.setText(nik);
                        try{
                            // cre is halved for the star bar, e.g. "7" gives 3.5. A non-numeric
                            // value leaves the bar as it was.
                            My.this.room_ratingbar.setRating(Float.parseFloat(cre) / 2);
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                        ((App) getActivity().getApplication()).loadImage(img, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                thumbnailThree.setImage(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        }, getActivity());
    }

    /**
     * The avatar view; tapping it opens the photo source chooser.
     */
    BootstrapCircleThumbnail thumbnailThree;

    @Override
    public void onClick(View v) {
        // servicetel and call_lay run the same code. ACTION_DIAL only opens the dialer with the
        // number filled in and does not place the call.
        switch (v.getId()) {
            case R.id.thumbnailThree:
                doPickPhotoAction();
                break;
            case R.id.dyq_lay:
                Intent intent = new Intent(getActivity(), DYQActivity.class);
                startActivity(intent);
                break;
            case R.id.wdsc_lay:
                intent = new Intent(getActivity(), MyMark.class);
                startActivity(intent);
                break;
            case R.id.account_lay:
                intent = new Intent(getActivity(), EditAccount.class);
                startActivity(intent);
                break;
            case R.id.address_lay:
                getActivity().startActivity(new Intent(getActivity(), AddressList.class));
                break;
            case R.id.myorder_lay:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.system_lay:
                intent = new Intent(getActivity(), SystemSetup.class);
                startActivity(intent);
                break;
            case R.id.servicetel:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Configuration.servicetel));
                startActivity(intent);
                break;
            case R.id.about_us:
                // about_us and guide_lay both open BaseWebview, passing the page address and the
                // screen title as the "url" and "title" extras.
                intent = new Intent(getActivity(), BaseWebview.class);
                intent.putExtra("url", Configuration.ABOUT_US);
                intent.putExtra("title", "关于我们");
                startActivity(intent);
                break;
            case R.id.service_lay:
                intent = new Intent(getActivity(), CustomService.class);
                startActivity(intent);
                break;
            case R.id.guide_lay:
                intent = new Intent(getActivity(), BaseWebview.class);
                intent.putExtra("url", Configuration.GUIDE);
                intent.putExtra("title", "操作指南");
                startActivity(intent);
                break;
            case R.id.call_lay:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Configuration.servicetel));
                startActivity(intent);
                break;
        }

    }

    private void doPickPhotoAction() {
        Context context = getActivity();
        // The chooser is built with a light-themed context, so it looks the same whatever theme
        // the activity uses.
        Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices;
        choices = new String[2];
        choices[0] = "拍照"; // 拍照
        choices[1] = "从相册中选择"; // 从相册中选择
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("头像设置");
        // Passing -1 leaves no row checked. The which index follows the order of choices: 0 is the
        // camera, 1 is the gallery.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (which) {
                            case 0:
                                doTakePhoto();// 用户点击了从相机获取
                                break;
                            case 1:
                                doPickPhotoFromGallery();// 从相册中去获取
                                break;
                            default:
                                break;

                        }
                    }
                });

        builder.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Returns true only when external storage reports MEDIA_MOUNTED; read-only or removed storage
     * returns false.
     */
    public boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断内存卡是否可用，可用的话就进行存储
        if (hasSdcard()) {
            // The camera app writes the full-size photo to MainTabActivity.fileName inside
            // HEAD_DIR. mkdirs creates any missing folders first, because the camera cannot write
            // into a directory that does not exist.
            String filePath = Configuration.HEAD_DIR;
            File photoPath = new File(filePath);
            if (!photoPath.exists()) {
                photoPath.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(filePath, MainTabActivity.fileName)));
            // Request code 1002 marks a camera result. The host activity has to handle it, reading
            // the photo from the file path above.
            getActivity().startActivityForResult(intent, 1002);
        } else {
            Toast.makeText(getActivity(), "当前sdcard不可用!", Toast.LENGTH_SHORT).show();
        }

    }

    private void doPickPhotoFromGallery() {
        // Request code 1001 marks a gallery pick; the chosen image's content Uri comes back in the
        // result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        getActivity()
                .startActivityForResult(intent, 1001);
    }
}
