/*
 * Composes a new thread in the Plate passed as an extra. On start it asks the server for a verify
 * token, and posting is allowed only once a usable token has arrived. The upload button opens a
 * popup offering camera or album. Camera photos go through a crop step; each cropped file is
 * appended to fileList and shown in the grid, and tapping a grid item removes it. Sending checks
 * the lengths and uploads the title, content, token and files through DJTApi. The single tempFile
 * is shared by all picture flows, and each flow resets it so it gets a fresh file.
 */
package garlavex.suzuki.com.garlavex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.gc.materialdesign.views.ButtonRectangle;

import garlavex.suzuki.com.adapter.PicGridAdapter;
import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.ApiResponsHandler;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.ToastUtil;
import garlavex.suzuki.com.view.ScrollableGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_newthread)
public class NewThreadActivity extends BaseActivity implements View.OnClickListener {

    @Extra
    Plate mPlate;
    @ViewById(R.id.input_title)
    EditText inputTitle;
    @ViewById(R.id.input_content)
    EditText inputContent;
    /**
     * These request codes tell onActivityResult which flow a result belongs to.
     */
    private static final int REQUEST_GET_PICTURE = 100;
    private static final int REQUEST_CROP = 101;
    private static final int REQUEST_CAMERA = 102;
    PopupWindow popupWindow;
    /**
     * The camera's or crop's output and the pictures attached are kept across recreation, as a
     * rotation while the camera or crop screen is open would lose them.
     */
    @InstanceState
    File tempFile;//拍照 相册通用
    /**
     * Cropped pictures are requested as a square of 800 by 800.
     */
    private int cropSize = 800;
    @ViewById(R.id.button_upload)
    ImageButton btnUpload;
    @ViewById(R.id.button_send)
    ButtonRectangle buttonSend;
    /**
     * The token is stored and later sent with the post. postReady stays false until getVerify
     * succeeds, so sending early shows the failure toast.
     */
    @InstanceState
    String verify = "";
    @InstanceState
    Boolean postReady = false;
    @InstanceState
    ArrayList<File> fileList = new ArrayList<>();
    @ViewById
    ScrollableGridView gridView;
    PicGridAdapter picAdapter;

    /**
     * mPlate must be supplied, because onAfterViews reads its title immediately.
     */
    public static Intent getStartIntent(Context context, Plate plate) {

        return NewThreadActivity_.intent(context).mPlate(plate).get();
    }

    @Override
    protected void onAfterViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout bar = (FrameLayout) findViewById(R.id.frame_bar);
            bar.setVisibility(View.VISIBLE);
        }
        this.getActionBar().setTitle("发帖-" + mPlate.getTitle());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // getVerify runs asynchronously. popWindowUI must run before any upload click, since
        // onClick uses popupWindow. initGrid shows any restored fileList.
        getVerify();
        popWindowUI();
        initGrid();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initGrid() {
        picAdapter = new PicGridAdapter();
        gridView.setAdapter(picAdapter);
        picAdapter.update(fileList);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a picture removes the one at that position and refreshes the grid from
                // the same list.
                fileList.remove(position);
                picAdapter.update(fileList);
            }
        });
    }

    private void postNew() {
        if (!postReady) {
            ToastUtil.show(this, "网络连接失败或今天发帖次数已用完");
            return;
        }
        // Both title and content need at least 3 characters; for example, a title of "ab" is
        // rejected.
        if (inputTitle.getText().toString().length() < 3 || inputContent.getText().toString().length() < 3) {
            ToastUtil.show(this, "标题或内容太短");
            return;
        }
        DJTApi api = new DJTApi();
        // The anonymous handler's parseResponse returns the body unchanged, so onSuccess receives
        // the raw HTML.
        api.newThread(this, inputContent.getText().toString(), mPlate, inputTitle.getText().toString(), verify, fileList, new ApiResponsHandler<String>(new ApiCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Success is recognised only by the marker text. Otherwise, each message found in
                // the page is logged before the failure toast.
                if (s.contains("[ 发贴完毕点击进入主题列表 ]")) {
                    ToastUtil.show(NewThreadActivity.this, "发帖成功");
                    finish();
                } else {
                    // Captures a run of characters in the given range that ends right at a closing
                    // font tag; the tag itself is not captured.
                    String reg = "([\u1000-\u9fa5]+)(?:</font>)";
                    Pattern pattern = Pattern.compile(reg);
                    Matcher m = pattern.matcher(s);
                    while (m.find()) {
                        Log.e("newThread", m.group(1));
                    }
                    ToastUtil.show(NewThreadActivity.this, "发帖失败");
                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.show(NewThreadActivity.this, "发帖失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        }) {
            @Override
            public String parseResponse(String s) {
                return s;
            }
        });
    }


    @Override
    @Click({R.id.button_upload, R.id.button_send})
    public void onClick(View view) {
        // This also handles the popup's two buttons, which reach onClick through
        // setOnClickListener in popWindowUI rather than @Click.
        switch (view.getId()) {
            case R.id.upload_portrait_take_photo_button: {
                // Nulling tempFile makes getTempFile create a new file, so a picture already in
                // fileList is not overwritten.
                tempFile = null;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output extra tells the camera app where to write the photo; the returned
                // Intent data is not used.
                intent.putExtra("output", Uri.fromFile(getTempFile()));
                startActivityForResult(intent, REQUEST_CAMERA);
                popupWindow.dismiss();
            }
            break;
            case R.id.upload_portrait_album_button: {
                tempFile = null;
                // The album pick asks the picker to crop a cropSize square straight into the temp
                // file. Its result arrives as REQUEST_CROP and skips startPhotoZoom.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("output", Uri.fromFile(getTempFile()));
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", cropSize);
                intent.putExtra("outputY", cropSize);
                startActivityForResult(intent, REQUEST_CROP);
                popupWindow.dismiss();
            }
            break;
            case R.id.button_send:
                postNew();
                break;
            case R.id.button_upload:
                // The popup opens while 0 to 7 pictures are attached, so 8 is the maximum; at 8
                // the toast is shown instead.
                if (fileList.size() <= 7)
                    popupWindow.showAtLocation(view.getRootView(), Gravity.TOP, 0, 0);
                else
                    ToastUtil.show(this, "最多只能上传8张图片");
                break;
        }
    }

    private void getVerify() {
        DJTApi api = new DJTApi();
        api.getVerify(this, mPlate, new ApiCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                verify = s;
                // A null or empty reply means verification failed, and "1" means the daily limit
                // is reached. Any other value is kept as the token.
                if (verify == null||verify.equals("")) {
                    ToastUtil.show(NewThreadActivity.this, "未通过验证");
                    postReady = false;
                } else if(verify.equals("1")){
                    ToastUtil.show(NewThreadActivity.this, "每天最多只能发5个帖子");
                    postReady = false;
                } else {
                    postReady = true;
                }
            }
        });
    }

    public void popWindowUI() {
        View root = View.inflate(NewThreadActivity.this, R.layout.popwindow_camera_action, null);
        root.findViewById(R.id.upload_portrait_take_photo_button).setOnClickListener(this);
        root.findViewById(R.id.upload_portrait_album_button).setOnClickListener(this);
        // The trailing true makes the popup focusable. Together with the background drawable and
        // outside-touchable setting, a tap outside closes it.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Lazily creates a temp_*.jpg in the external cache directory. If creation throws, tempFile
     * stays null and null is returned.
     */
    private File getTempFile() {
        try {
            if (tempFile == null)
                tempFile = File.createTempFile("temp_", ".jpg", getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and fileList is left unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera photo becomes the crop input; startPhotoZoom then points the crop
                    // output at a new file.
                    startPhotoZoom(Uri.fromFile(getTempFile()));
                    break;
                case REQUEST_CROP:
                    // tempFile has not been reset since the crop started, so this is the file the
                    // crop wrote. As an @InstanceState field, it survives recreation.
                    fileList.add(getTempFile());
                    Log.e("file", Uri.fromFile(fileList.get(0)).toString());
                    picAdapter.update(fileList);
                    break;
            }
        }
    }

    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The source URI was already captured as the parameter, so resetting here keeps the photo
        // as input and sends the crop to a new file.
        tempFile = null;
        intent.putExtra("output", Uri.fromFile(getTempFile()));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        startActivityForResult(intent, REQUEST_CROP);
    }
}
