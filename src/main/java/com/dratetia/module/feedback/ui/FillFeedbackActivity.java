package com.dratetia.module.feedback.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.ImageUploadApi;
import com.dratetia.module.feedback.model.FeedbackConfigure;
import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.ListResultModel;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.module.feedback.model.UploadImageModel;
import com.dratetia.module.feedback.util.ConfigLoader;
import com.dratetia.module.feedback.util.ImageUtils;
import com.dratetia.module.feedback.util.PermissionUtils;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.courier.Courier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feedback screen that the route clfeedback/fill opens (ClfeedbackCourierClient): issue
 * category, content, contact, car number and one picture as res/xml/clfeedback_config turns them
 * on, then the user's earlier reports. The extras category, subCategory and extraInfo preset the
 * report. The module ships no layout, so the views are built here.
 */
public class FillFeedbackActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    private Spinner categoryView;
    private EditText carNumberView;
    private EditText contentView;
    private EditText contactView;
    private ImageView imageView;
    private LinearLayout historyView;
    private File image;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Courier.getInstance().setup(this);
        FeedbackConfigure config = ConfigLoader.getConfig();
        FeedbackConfigure.FillFeedbackConfig fill = config != null ? config.fillFeedbackConfig : new FeedbackConfigure.FillFeedbackConfig();
        setTitle("问题反馈");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);

        categoryView = new Spinner(this);
        categoryView.setTag("category");
        if (fill.showIssueCategory && TextUtils.isEmpty(getIntent().getStringExtra("category"))) {
            form.addView(categoryView);
            loadCategories();
        }
        carNumberView = edit(form, "carNumber", "车牌号", fill.showCarNumber);
        contentView = edit(form, "content", "请描述您遇到的问题", true);
        contentView.setMinLines(4);
        contactView = edit(form, "contact", "联系方式（手机号/QQ）", fill.showContact);

        Button pick = new Button(this);
        pick.setText("添加图片");
        pick.setOnClickListener(v -> pickImage());
        form.addView(pick);
        imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(pad * 10);
        form.addView(imageView);

        Button submit = new Button(this);
        submit.setTag("submit");
        submit.setText("提交");
        submit.setOnClickListener(v -> submit());
        form.addView(submit);

        TextView historyTitle = new TextView(this);
        historyTitle.setText("我的反馈");
        historyTitle.setPadding(0, pad, 0, pad / 2);
        form.addView(historyTitle);
        historyView = new LinearLayout(this);
        historyView.setTag("history");
        historyView.setOrientation(LinearLayout.VERTICAL);
        form.addView(historyView);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
        loadHistory();
    }

    private EditText edit(LinearLayout parent, String tag, String hint, boolean shown) {
        EditText view = new EditText(this);
        view.setTag(tag);
        view.setHint(hint);
        if (shown) {
            parent.addView(view);
        }
        return view;
    }

    private void loadCategories() {
        CLData.create(FeedbackApi.class).getCategories().enqueue(new Callback<ListResultModel<FeedbackTypeModel>>() {
            @Override
            public void onResponse(Call<ListResultModel<FeedbackTypeModel>> call, Response<ListResultModel<FeedbackTypeModel>> response) {
                ListResultModel<FeedbackTypeModel> body = response.body();
                if (body != null && body.data != null) {
                    runOnUiThread(() -> categoryView.setAdapter(new ArrayAdapter<>(FillFeedbackActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, body.data)));
                }
            }

            @Override
            public void onFailure(Call<ListResultModel<FeedbackTypeModel>> call, Throwable t) {
            }
        });
    }

    private void loadHistory() {
        CLData.create(FeedbackApi.class).getFeedbackList("1", "20").enqueue(new Callback<FeedbackListModel>() {
            @Override
            public void onResponse(Call<FeedbackListModel> call, Response<FeedbackListModel> response) {
                FeedbackListModel body = response.body();
                if (body != null && body.data != null && body.data.list != null) {
                    runOnUiThread(() -> showHistory(body.data.list));
                }
            }

            @Override
            public void onFailure(Call<FeedbackListModel> call, Throwable t) {
            }
        });
    }

    private void showHistory(java.util.List<FeedbackListModel.Item> list) {
        historyView.removeAllViews();
        for (FeedbackListModel.Item item : list) {
            TextView row = new TextView(FillFeedbackActivity.this);
            row.setText(item.createTime + "\n" + item.content
                    + (TextUtils.isEmpty(item.reply) ? "" : "\n回复：" + item.reply));
            row.setPadding(0, 8, 0, 8);
            historyView.addView(row);
        }
    }

    private void pickImage() {
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, PICK_IMAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PICK_IMAGE && PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || uri == null) {
            return;
        }
        // The picked picture is copied to a file, which is what ImageUtils compresses.
        File file = new File(getCacheDir(), "feedback_image");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            image = file;
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        if (TextUtils.isEmpty(contentView.getText().toString().trim())) {
            Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        submitting = true;
        if (image == null) {
            send(null);
            return;
        }
        byte[] jpeg = ImageUtils.compressImage(this, image.getPath());
        if (jpeg == null) {
            submitting = false;
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), jpeg);
        CLData.create(ImageUploadApi.class).uploadImage(1, body).enqueue(new Callback<UploadImageModel>() {
            @Override
            public void onResponse(Call<UploadImageModel> call, Response<UploadImageModel> response) {
                UploadImageModel result = response.body();
                runOnUiThread(() -> {
                    if (result != null && result.code == 0) {
                        send(result.url);
                    } else {
                        failed(result != null ? result.msg : null);
                    }
                });
            }

            @Override
            public void onFailure(Call<UploadImageModel> call, Throwable t) {
                failed(null);
            }
        });
    }

    private void send(String imageUrl) {
        Intent intent = getIntent();
        String category = intent.getStringExtra("category");
        Object type = categoryView.getSelectedItem();
        if (TextUtils.isEmpty(category) && type instanceof FeedbackTypeModel) {
            category = ((FeedbackTypeModel) type).id;
        }
        CLData.create(FeedbackApi.class).submit(carNumberView.getText().toString(), category,
                intent.getStringExtra("subCategory"), null, contentView.getText().toString(),
                contactView.getText().toString(), imageUrl, intent.getStringExtra("extraInfo"))
                .enqueue(new Callback<SubmitResultModel>() {
                    @Override
                    public void onResponse(Call<SubmitResultModel> call, Response<SubmitResultModel> response) {
                        runOnUiThread(() -> sent(response.body()));
                    }

                    @Override
                    public void onFailure(Call<SubmitResultModel> call, Throwable t) {
                        failed(null);
                    }
                });
    }

    private void sent(SubmitResultModel result) {
        if (result == null || result.code != 0) {
            failed(result != null ? result.msg : null);
            return;
        }
        submitting = false;
        Toast.makeText(FillFeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
        contentView.setText("");
        image = null;
        imageView.setImageDrawable(null);
        loadHistory();
    }

    private void failed(String msg) {
        runOnUiThread(() -> {
            submitting = false;
            Toast.makeText(this, TextUtils.isEmpty(msg) ? "提交失败，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
        });
    }
}
