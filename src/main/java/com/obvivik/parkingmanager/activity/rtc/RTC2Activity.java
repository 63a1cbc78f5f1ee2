/*
 * A video-call screen for a parking gate that joins a TRTC room named by a record id and shows the
 * gate's parking and vehicle details next to the call. On create it reads the room id and makes a
 * random user id. It then asks for camera, phone-state, audio and storage permissions, and only
 * when all are granted does it build the views, enter the room and fetch the gate info. The SDK
 * listener keeps remote video in the single remote view, reports a successful entry to the backend
 * and ends the call when a remote user leaves. Every exit path first notifies the server and then
 * releases the engine and finishes, whatever the server answers.
 */
package com.obvivik.parkingmanager.activity.rtc;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.zhimadi.android.common.http.flowable.HttpObserver;
import cn.zhimadi.android.common.http.flowable.ResponseTransformer;
import cn.zhimadi.android.common.ui.activity.BaseActivity;
import cn.zhimadi.android.common.util.SpUtils;
import cn.zhimadi.android.common.util.ToastUtils;
import cn.zhimadi.android.common.util.image.ImageLoader;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.Constant;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.entity.GateInfoEntity;
import com.obvivik.parkingmanager.params.GateInfoParams;
import com.obvivik.parkingmanager.params.InOutGateParams;
import com.obvivik.parkingmanager.params.RoomExitParams;
import com.obvivik.parkingmanager.service.ParkService;
import com.obvivik.parkingmanager.service.UserService;
import com.obvivik.parkingmanager.view.dialog.ModifyCarNumDialog;
import com.obvivik.parkingmanager.view.dialog.PermissionConfirmDialog;
import com.obvivik.parkingmanager.view.dialog.QueryEventInfoDialog;
import com.obvivik.parkingmanager.view.dialog.QueryMonthCarInfoDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RTC2Activity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "RTC2Activity";

    // 应用标识（SDKAppID）
    private static final int SDK_APP_ID = 0;

    private ImageView mBackButton;
    private TextView tv_gate_name;
    private TextView tv_park_name;
    private TextView tv_park_contact_name;
    private TextView tv_park_contact_phone;
    private TextView tv_car_number;
    private TextView tv_car_type;
    private TextView tv_user_name;
    private TextView tv_user_phone;
    private TextView tv_order_amount;
    private TextView tv_discount_amount;
    private TextView tv_owe_amount;

    private ImageView iv_gate;
    private TextView tv_gate_info;
    private TextView tv_query_month;
    private TextView tv_query_event;
    private TextView tv_open;
    private TextView tv_modify_car_num;

    private LinearLayout mVideoMutedTipsView;
    private TXCloudVideoView mLocalPreviewView;

    private FloatingView mFloatingView;
    /**
     * Current camera side; switchCamera flips it, and muteVideo reuses it when it restarts the
     * preview so the same camera comes back.
     */
    private boolean mIsFrontCamera = true;

    /**
     * Views that remote streams are drawn into; initView fills it with exactly one view, so at
     * most one remote user is rendered at a time.
     */
    private List<TXCloudVideoView> mRemoteViewList;
    /**
     * Remote user ids with available video, in arrival order and without duplicates; index i is
     * rendered into mRemoteViewList index i.
     */
    private List<String> mRemoteUidList;
    private TXDeviceManager mTXDeviceManager;
    private int mGrantedCount = 0;
    private int mUserCount = 0;

    // options
    private Button mMuteVideo;
    private Button mMuteAudio;
    private Button mSwitchCamera;
    private Button mLogInfo;
    /**
     * Room id as a string; enterRoom parses it as an int, so it must be numeric. It also serves as
     * the record id in every backend request.
     */
    private String mRoomId;
    /**
     * Six-character id from getRandomCode, made fresh on every launch and used both as the TRTC
     * user id and in backend requests.
     */
    private String mUserId;

    /**
     * Debug overlay level, cycled 0 → 1 → 2 → 0 by showDebugView.
     */
    private int mLogLevel = 0;
    private ImageView ivExit;

    /**
     * Filled only by a successful getGateInfo; the month-car and event query buttons refuse to
     * open while it is empty.
     */
    private String parkId;
    /**
     * Gate details from getGateInfo, with the room id written back as its record id; the
     * modify-plate and open-gate actions need it to be non-null.
     */
    private GateInfoEntity gateInfoEntity;

    // TRTC SDK 核心功能接口类，您可以使用该类来完成视频、音频的处理及网络的管理
    private TRTCCloud mTRTCCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc2);

        handleIntent();

        // Resets the stored play flag to 0 each time this screen is created.
        SpUtils.put("sp_play_flag", 0);
        // The room is not joined here; joining waits on the permission flow, which may finish the
        // activity instead.
        showPermissionDialog();
    }

    /**
     * Takes recordId from the intent extra first and from the query parameter of the intent's data
     * URI otherwise. If neither is present, mRoomId stays null and judgePermission closes the
     * screen.
     */
    private void handleIntent() {
        mUserId = getRandomCode();
        if (getIntent().hasExtra("recordId")) {
            mRoomId = getIntent().getStringExtra("recordId");
        } else {
            Uri data = getIntent().getData();
            Log.i(TAG, "onCreate get data uri: " + data);
            if (data != null) {
                mRoomId = data.getQueryParameter("recordId");
            }
        }
    }

    private void showPermissionDialog() {
      boolean isOpen = SpUtils.getBoolean("sp_is_album_permission_agree");
      // After the user has agreed once, the flag is stored and this explanation dialog is skipped.
      // If the dialog is answered with anything other than TYPE_AGREE, nothing further happens.
      if (!isOpen) {
        PermissionConfirmDialog dialog = PermissionConfirmDialog.Companion
            .newInstance("是否允许智慧车场收费移动终端访问摄像头、存储和麦克风权限？以便于使用视频功能，拒绝或取消授权不影响使用其他功能。");
        dialog.setOnClickListener(new PermissionConfirmDialog.OnClickListener() {
          @Override
          public void onConfirm(int code) {
            if (code == PermissionConfirmDialog.TYPE_AGREE) {
              // 确定
              judgePermission();
            }
          }
        });
        dialog.show(getSupportFragmentManager(), "permission");
      } else {
        judgePermission();
      }
    }

    /**
     * RxPermissions emits true only when all four permissions are granted, so a single denial
     * finishes the screen.
     */
    private void judgePermission() {
      new RxPermissions(this)
          .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          .subscribe(granted -> {
            if (granted) {
              SpUtils.put("sp_is_album_permission_agree", true);
              if (!TextUtils.isEmpty(mRoomId)) {
                // Order matters: initView must run first because enterRoom needs the preview view,
                // and getGateInfo's callback writes into the text views and reads mRemoteUidList.
                initView();
                enterRoom();
                getGateInfo();
              } else {
                ToastUtils.show("房间号为空，即将退出");
                finish();
              }
            } else {
              ToastUtils.show("权限不足，不能加入视频");
              finish();
            }
          });
    }

    private void initView() {
        iv_gate = findViewById(R.id.iv_gate);
        tv_gate_info = findViewById(R.id.tv_gate_info);

        mBackButton = findViewById(R.id.trtc_ic_back);
        mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_main);
        mMuteVideo = findViewById(R.id.trtc_btn_mute_video);
        mMuteAudio = findViewById(R.id.trtc_btn_mute_audio);
        mSwitchCamera = findViewById(R.id.trtc_btn_switch_camera);
        mLogInfo = findViewById(R.id.trtc_btn_log_info);
        mVideoMutedTipsView = findViewById(R.id.ll_trtc_mute_video_default);

        ivExit = findViewById(R.id.iv_exit);

        tv_query_month = findViewById(R.id.tv_query_month);
        tv_query_event = findViewById(R.id.tv_query_event);
        tv_modify_car_num = findViewById(R.id.tv_modify_car_num);
        tv_open = findViewById(R.id.tv_open);

        tv_park_name = findViewById(R.id.tv_park_name);
        tv_park_contact_name = findViewById(R.id.tv_park_contact_name);
        tv_park_contact_phone = findViewById(R.id.tv_park_contact_phone);

        tv_gate_name = findViewById(R.id.tv_gate_name);
        tv_car_number = findViewById(R.id.tv_car_number);
        tv_car_type = findViewById(R.id.tv_car_type);

        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_phone = findViewById(R.id.tv_user_phone);

        tv_order_amount = findViewById(R.id.tv_order_amount);
        tv_discount_amount = findViewById(R.id.tv_discount_amount);
        tv_owe_amount = findViewById(R.id.tv_owe_amount);

        mBackButton.setOnClickListener(this);
        mMuteVideo.setOnClickListener(this);
        mMuteAudio.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mLogInfo.setOnClickListener(this);

        ivExit.setOnClickListener(this);

        tv_query_month.setOnClickListener(this);
        tv_query_event.setOnClickListener(this);
        tv_modify_car_num.setOnClickListener(this);
        tv_open.setOnClickListener(this);

        // The lists are created here, not at field declaration, so the listener callbacks depend
        // on initView having run.
        mRemoteUidList = new ArrayList<>();
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add(findViewById(R.id.trtc_tc_cloud_view_3));
    }

    private void enterRoom() {
        // 创建 TRTCCloud 单例类
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        // 设置 TRTCCloud 事件监听器
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));

        // 获取Device管理, Device是封装好的音视频设备管理模块
        mTXDeviceManager = mTRTCCloud.getDeviceManager();

        // ---------------------------------- 进房参数设置 Start -----------------------------------
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // 填写必要的进房参数，以便快速进房，详情请参考“Android SDK 集成指引”
        trtcParams.sdkAppId = SDK_APP_ID;                   // 应用标识
        // Random per launch, so two launches never share a user id unless the six-character draw
        // repeats.
        trtcParams.userId = mUserId;                        // 用户 ID
        // Integer.parseInt throws NumberFormatException if the record id is not numeric.
        trtcParams.roomId = Integer.parseInt(mRoomId);                         // 房间号
        trtcParams.userSig = GenerateTestUserSig.genTestUserSig(trtcParams.userId);
                                                            // 用户签名，建议在服务器端生成，避免计算量过大导致本地卡顿
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;      // 直播场景下的角色，支持“TRTCRoleAnchor”（主播）和“TRTCRoleAudience”（观众）
        // ---------------------------------- 进房参数设置 End -----------------------------------

        // 加入音视频房间，参数详情请参考“Android SDK 集成指引”
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // 开启麦克风采集并进行3A处理，该函数会自动启动 SDK 的音频模块
        // 该示例 App 一进入房间，就实时采集和发布麦克风声音
        mTRTCCloud.startLocalAudio();

        // 启动本地视频预览，需要传递一个界面 view 来显示视频画面
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
        // Local beauty filter: natural style, beauty level 5, whiteness level 1.
        TXBeautyManager mTXBeautyManager = mTRTCCloud.getBeautyManager();
        mTXBeautyManager.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_NATURE);
        mTXBeautyManager.setBeautyLevel(5);
        mTXBeautyManager.setWhitenessLevel(1);

        // 设置视频编码参数
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // Encoder settings: 15 fps, 550 kbps bitrate, portrait orientation.
        encParam.videoResolution = 108;
        encParam.videoFps = 15;
        encParam.videoBitrate = 550;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Does not call super, so the back key never finishes the screen directly. It goes through a
     * server request whose success and failure callbacks both call exitRoom. Screens opened with
     * isCreateRoom=true cancel the room; all others mark it complete.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isCreateRoom", false)) {
            setCancelRoom();
        } else {
            setExitRoom();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * exitRoom sets mTRTCCloud to null, so after a normal exit this block is skipped and the room
     * is not left twice.
     */
    @Override
    protected void onDestroy() {
        // Destroyed without the back or exit path (whose exitRoom clears mTRTCCloud and finishes):
        // leave the room and release the engine here.
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
            TRTCCloud.destroySharedInstance();
        }
        super.onDestroy();
    }

    /**
     * Stops capture before leaving the room and detaches the listener so no callbacks reach a
     * finishing activity. It then drops the reference and destroys the shared instance, so a later
     * TRTCCloud.sharedInstance call gets a new engine.
     */
    private void exitRoom() {
        if (mTRTCCloud != null) {
            // 停止本地音频采集和预览
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            // 退出房间
            mTRTCCloud.exitRoom();
            // 关闭监听回调
            mTRTCCloud.setListener(null);
        }
        // 销毁实例
        mTRTCCloud = null;
        // 销毁单例
        TRTCCloud.destroySharedInstance();
        // Finishing here is the only way the back and exit paths close the screen.
        finish();
    }

    /**
     * The back icon and the exit icon both go through onBackPressed, so they share the
     * server-notify-then-exit path. The gate actions depend on data loaded by getGateInfo and show
     * a toast until it arrives.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.trtc_ic_back) {
            onBackPressed();
        } else if (i == R.id.trtc_btn_mute_video) {
            muteVideo();
        } else if (i == R.id.trtc_btn_mute_audio) {
            muteAudio();
        } else if (i == R.id.trtc_btn_switch_camera) {
            switchCamera();
        } else if (i == R.id.trtc_btn_log_info) {
            showDebugView();
        } else if (i == R.id.iv_exit) {
            onBackPressed();
        } else if (i == R.id.tv_query_month) {
            if (TextUtils.isEmpty(parkId)) {
                ToastUtils.show("没获取到车场信息");
                return;
            }
            QueryMonthCarInfoDialog.Companion.newInstance(parkId).show(getSupportFragmentManager(), "queryMonthCarInfoDialog");
        } else if (i == R.id.tv_query_event) {
            if (TextUtils.isEmpty(parkId)) {
                ToastUtils.show("没获取到车场信息");
                return;
            }
            QueryEventInfoDialog.Companion.newInstance(parkId).show(getSupportFragmentManager(), "queryEventInfoDialog");
        } else if (i == R.id.tv_modify_car_num) {
            if (gateInfoEntity == null) {
                ToastUtils.show("没获取到通道信息");
                return;
            }
            ModifyCarNumDialog.Companion.newInstance(gateInfoEntity).show(getSupportFragmentManager(), "modifyCarNumDialog");
        } else if (i == R.id.tv_open) {
            if (gateInfoEntity == null) {
                ToastUtils.show("没获取到通道信息");
                return;
            }
            showOpenDialog();
        }
    }

    /**
     * The button's selected state serves as the mute flag: unselected means video is on, so a
     * click stops the preview and shows the muted tip; selected restarts it with the current
     * camera.
     */
    private void muteVideo() {
        boolean selected = mMuteVideo.isSelected();
        if (!selected) {
            mTRTCCloud.stopLocalPreview();
            mMuteVideo.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_off));
            mVideoMutedTipsView.setVisibility(View.VISIBLE);
        } else {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
            mMuteVideo.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_on));
            mVideoMutedTipsView.setVisibility(View.GONE);
        }
        // The flip comes last so the branch above sees the state from before the click.
        mMuteVideo.setSelected(!selected);
    }

    /**
     * Same selected-state toggle as muteVideo. Muting leaves audio capture running and only mutes
     * the local audio track, so unmuting needs no restart.
     */
    private void muteAudio() {
        boolean selected = mMuteAudio.isSelected();
        if (!selected) {
            mTRTCCloud.muteLocalAudio(true);
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_off));
        } else {
            mTRTCCloud.muteLocalAudio(false);
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_on));
        }
        mMuteAudio.setSelected(!selected);
    }

    /**
     * The flag is flipped before the device manager is told, so mIsFrontCamera always names the
     * camera in use, and the button is selected while the front camera is active.
     */
    private void switchCamera() {
        mIsFrontCamera = !mIsFrontCamera;
        mTXDeviceManager.switchCamera(mIsFrontCamera);
        mSwitchCamera.setSelected(mIsFrontCamera);
    }

    /**
     * Each click moves to the next level modulo 3, so from 2 it wraps back to 0.
     */
    private void showDebugView() {
        mLogLevel = (mLogLevel + 1) % 3;
        mTRTCCloud.showDebugView(mLogLevel);
    }

    /**
     * Called from onEnterRoom once the SDK reports a successful entry; it tells the backend that
     * this user id has received the room. bindUntilDestroy ties the request to the activity's
     * lifetime.
     */
    private void entryRoom() {
        RoomExitParams params = new RoomExitParams();
        params.setRecordId(mRoomId);
        params.setUserId(mUserId);

        UserService.INSTANCE.receiveRoom(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onFailed(Throwable throwable, String message) {
                        super.onFailed(throwable, message);
                    }

                    // The response body is not used; failures fall back to HttpObserver's default
                    // handling.
                    @Override
                    protected void onSucceed(Object data) throws Exception {
                    }
                });
    }

    /**
     * Reports completion with both the record id and the user id. exitRoom runs in both callbacks,
     * so the call ends even when the server rejects or cannot be reached.
     */
    private void setExitRoom() {
        RoomExitParams params = new RoomExitParams();
        params.setRecordId(mRoomId);
        params.setUserId(mUserId);

        UserService.INSTANCE.completeRoom(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object data) throws Exception {
                        exitRoom();
                    }

                    // Default failure handling runs first, then the local exit, so the user still
                    // leaves.
                    @Override
                    protected void onFailed(Throwable throwable, String message) {
                        super.onFailed(throwable, message);
                        exitRoom();
                    }
                });
    }

    /**
     * Cancels the room on the server. Only the record id is sent, unlike setExitRoom, which also
     * sends the user id.
     */
    private void setCancelRoom() {
        RoomExitParams params = new RoomExitParams();
        params.setRecordId(mRoomId);

        UserService.INSTANCE.cancelDeviceRoom(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object data) throws Exception {
                        exitRoom();
                    }

                    @Override
                    protected void onFailed(Throwable throwable, String message) {
                        super.onFailed(throwable, message);
                        exitRoom();
                    }
                });
    }

    /**
     * On API levels above N, opens the overlay-permission settings page when drawing over other
     * apps is not allowed; the result comes back with OVERLAY_PERMISSION_REQ_CODE. Otherwise it
     * shows the floating view at once.
     */
    public void requestDrawOverLays() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, Constant.OVERLAY_PERMISSION_REQ_CODE);
        } else {
            showFloatingView();
        }
    }

    private void showFloatingView() {
        // Returns early when the floating view is null, is already shown, or the engine has been
        // released by exitRoom.
        if (mFloatingView == null || mFloatingView.isShown() || mTRTCCloud == null) return;
        mFloatingView.show();
        mFloatingView.setOnPopupItemClickListener(this);
    }

    /**
     * 根据房间id获取通道信息
     */
    private void getGateInfo() {
        // Looks up the gate by room id and user id; on success it fills the info panel and unlocks
        // the gate actions in onClick.
        GateInfoParams params = new GateInfoParams();
        params.setCloudRecordId(mRoomId);
        params.setUserId(mUserId);
        UserService.INSTANCE.getAppGateInfo(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<GateInfoEntity>() {
                    @Override
                    protected void onSucceed(GateInfoEntity data) throws Exception {
                        if (data != null) {
                            parkId = data.getParkId();
                            gateInfoEntity = data;
                            // The record id is copied onto the entity so that ModifyCarNumDialog
                            // gets it along with the gate data.
                            gateInfoEntity.setRecordId(mRoomId);

                            // The gate snapshot is shown only while no remote video exists; if a
                            // remote stream arrived first, the image stays hidden.
                            // refreshRemoteVideoViews hides it again whenever a remote stream is
                            // rendered.
                            if (!TextUtils.isEmpty(data.getImage()) && mRemoteUidList.isEmpty()) {
                                iv_gate.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().with(RTC2Activity.this).load(data.getImage()).into(iv_gate);
                            }

                            tv_gate_info.setText("通道名称：" + data.getGateName());

                            // Each label gets an empty suffix when its field is null or empty, so
                            // the label text always shows.
                            tv_park_name.setText("车场名称：" + (TextUtils.isEmpty(data.getParkName()) ? "" : data.getParkName()));
                            tv_park_contact_name.setText("车场联系人：" + (TextUtils.isEmpty(data.getParkLinkName()) ? "" : data.getParkLinkName()));
                            tv_park_contact_phone.setText("车场联系电话：" + (TextUtils.isEmpty(data.getParkMobile()) ? "" : data.getParkMobile()));

                            tv_car_number.setText("车牌号码：" + (TextUtils.isEmpty(data.getPlate()) ? "" : data.getPlate()));
                            tv_car_type.setText("车辆类型：" + (TextUtils.isEmpty(data.getCarTypeName()) ? "" : data.getCarTypeName()));

                            tv_user_name.setText("车主姓名：" + (TextUtils.isEmpty(data.getUserName()) ? "" : data.getUserName()));
                            tv_user_phone.setText("车辆电话：" + (TextUtils.isEmpty(data.getUserMobile()) ? "" : data.getUserMobile()));

                            tv_order_amount.setText("订单金额：" + (TextUtils.isEmpty(data.getAmount()) ? "" : data.getAmount()));
                            tv_discount_amount.setText("优惠金额：" + (TextUtils.isEmpty(data.getDiscountAmount()) ? "" : data.getDiscountAmount()));
                            tv_owe_amount.setText("未付金额：" + (TextUtils.isEmpty(data.getHavePay()) ? "" : data.getHavePay()));
                        }
                    }
                });
    }

    /**
     * Confirmation dialog before opening the gate; only the positive button sends the request, and
     * cancelling just closes it.
     */
    private void showOpenDialog() {
        new MaterialDialog.Builder(this)
                .title("是否确定开闸")
                .contentColor(ContextCompat.getColor(this, R.color.color_30))
                .content("通道开闸")
                .positiveText("开闸")
                .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(this, R.color.color_88))
                .onPositive((dialog, which) -> {
                    inOutGate();
                })
                .show();
    }

    /**
     * Runs only after onClick has checked that gateInfoEntity is non-null. Gate and park ids come
     * from that entity, with the fixed in/out value "1"; success shows a toast and failures use
     * HttpObserver's default handling.
     */
    private void inOutGate() {
        InOutGateParams params = new InOutGateParams();
        params.setGateId(gateInfoEntity.getGateId());
        params.setParkId(gateInfoEntity.getParkId());
        params.setInOut("1");

        ParkService.INSTANCE.inOutGate(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object data) throws Exception {
                        ToastUtils.show("开闸成功");
                    }
                });
    }

    /**
     * 产生一个由6个不重复字符组成的随机码作为用户Id
     */
    public String getRandomCode() {
        // Draws from 36 symbols (digits and upper-case letters). Math.random() * 36 lies in [0,
        // 36), so the cast index is 0 to 35.
        char[] codeSeq = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z', };
        String code = "";
        for (int i = 0; i < 6; i++) {
            char randomCode = codeSeq[(int) (Math.random() * codeSeq.length)];
            // A repeated character is rejected: for example, with "A3" already built, drawing '3'
            // decrements i, so the same position is drawn again until a new character comes up.
            // This always ends because only 6 of the 36 symbols are needed.
            if (code.contains(String.valueOf(randomCode))) {
                i--;
            } else {
                code = code + randomCode;
            }
        }
        return code;
    }

    /**
     * Inner listener bound to this activity. It changes the activity's lists and views directly,
     * and uses the weak reference only for the toast context in onError.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        private WeakReference<RTC2Activity> mContext;

        public TRTCCloudImplListener(RTC2Activity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }


        /**
         * Keeps mRemoteUidList free of duplicates: an available report for a listed user and an
         * unavailable report for an unlisted user both return without change.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // 房间成员视频的状态刷新
            Log.d(TAG, "onUserVideoAvailable userId " + userId
                    + ", mUserCount " + mUserCount + ",available " + available);
            int nLoactedIndex = mRemoteUidList.indexOf(userId);
            if (available) {
                if (nLoactedIndex != -1)
                    return;
                mRemoteUidList.add(userId);
                // 启动远程用户的视频渲染
                refreshRemoteVideoViews();
            } else {
                // Receiving is stopped before the id is removed, so the user's stream is not left
                // rendering after the view mapping shifts.
                if (nLoactedIndex == -1)
                    return;
                // 关闭该路远程视频流的接收
                mTRTCCloud.stopRemoteView(userId);
                mRemoteUidList.remove(nLoactedIndex);
                refreshRemoteVideoViews();
            }
        }

        // 刷新远程视频画面，多余的画面隐藏
        private void refreshRemoteVideoViews() {
            // Renders the first N remote users into the N views and hides the rest. With one view
            // and users [u1, u2], only u1 is shown. After u1 leaves, u2 moves to index 0 and is
            // rendered. With no users the view is hidden, and the gate image is not shown again.
            for (int i = 0; i < mRemoteViewList.size(); i++) {
                if (i < mRemoteUidList.size()) {
                    String userId = mRemoteUidList.get(i);
                    mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(userId, mRemoteViewList.get(i));
                    iv_gate.setVisibility(View.GONE);
                } else {
                    mRemoteViewList.get(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // 错误回调，表示 sdk 发生了不可恢复的错误，一定要监听并分情况给用户适当的界面提示
            Log.d(TAG, "sdk callback onError");
            RTC2Activity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // Only a failure to enter the room ends the call, through the same
                // server-notify-then-exit path as the back key; other errors only show a toast.
                if (errCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                    onBackPressed();
                }
            }
        }

        /**
         * 有用户离开房间
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            // Any remote user leaving ends this call through onBackPressed, which notifies the
            // server before exitRoom.
            RTC2Activity.this.onBackPressed();
        }

        @Override
        public void onEnterRoom(long result) {
            super.onEnterRoom(result);

            // A positive result counts as success and triggers the backend report in entryRoom;
            // zero or negative is only logged and leaves the screen open.
            if (result > 0) {
                // 进入房间成功
                entryRoom();
            } else {
                // 进入房间失败
                Log.d(TAG, "Enter room failed");
            }
        }
    }
}
