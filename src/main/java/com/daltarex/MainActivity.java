/*
 * Hosts the React Native screen and runs a Bluetooth LE firmware update from it. beginUpdate
 * stores the target device, firmware file and callback, shows the progress dialog through the
 * handler, and connects through the bound BluetoothLeService. The broadcast receiver then reacts
 * to connection events, service discovery, incoming data and write results; after discovery,
 * populateServices picks out the update characteristics and startFirmwareUpdate hands them to
 * FirmwareUpdater. The updater's listeners send their results to the handler, which makes every
 * dialog change, and the updating flag keeps one run going at a time. A separate chain asks for
 * runtime permissions one group after another, each grant or result leading to the next request.
 */
package com.daltarex;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.daltarex.components.GradualChangeProgressBar;
import com.daltarex.ota.BluetoothLeService;
import com.daltarex.ota.FirmwareUpdater;
import gattattributes.GattUuids;
import permissions.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PermissionUtils.PermissionCallback so that permission results forwarded from
 * onRequestPermissionsResult come back to onPermissionsGranted and onPermissionsDenied.
 */
public class MainActivity extends ReactActivity implements PermissionUtils.PermissionCallback  {


  String deviceName = "";
  /**
   * Empty until beginUpdate sets it; while empty, binding the service connects to nothing and
   * startFirmwareUpdate refuses to start.
   */
  String deviceAddress = "";
  /**
   * Is invoked only with an error message when a startFirmwareUpdate precondition fails; it may be
   * null, so each use checks first.
   */
  Callback pendingCallback;
  private int progress;
  /**
   * Is reset to 0 by beginUpdate and raised by each run that actually starts; the failure listener
   * compares it with 3 to decide between offering retry and cancel.
   */
  private int retryCount = 0;
  /**
   * Holds one inner list per discovered service, in the order the service reported them;
   * populateServices replaces it on every discovery.
   */
  private ArrayList<ArrayList<BluetoothGattCharacteristic>> gattCharacteristics =  new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
  private BluetoothGattCharacteristic otaRxCharacteristic, otaTxCharacteristic, normalWriteCharacteristic;

  /**
   * Is set only when a run starts and cleared by completion, error, disconnect or the cancel
   * button; while it is true, startFirmwareUpdate returns at once.
   */
  private boolean updating = false;
  private BluetoothLeService bluetoothService;

  /**
   * These keys label the name and UUID entries of each per-service and per-characteristic map
   * built in populateServices.
   */
  private final String KEY_NAME = "NAME";
  private final String KEY_UUID = "UUID";
  private String firmwarePath;
  /**
   * A single updater is reused across runs, so cancel and disconnect call reset on it before the
   * next start.
   */
  private FirmwareUpdater firmwareUpdater =  new FirmwareUpdater();
  View dialogView;
  AlertDialog dialog;
  /**
   * These views stay null until initDialog inflates the layout, so initDialog must run before the
   * handler receives any message.
   */
  private TextView titleView, messageView, tipView, progressText;
  private Button retryButton;
  private LinearLayout progressLayout;
  private GradualChangeProgressBar progressBar;
  /**
   * Is created during activity construction, so its messages run on the main thread. Message 0
   * carries a percentage in arg1, and message 1 puts the dialog back into its updating state and
   * shows it.
   */
  Handler handler = new Handler() {
    // 子类必须重写此方法，接受数据
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // 此处可以更新UI
        switch (msg.what){
            case 0: {
              // Sets the bar and the label from the same arg1, so 42 shows as "42%".
              progressBar.setProgress( msg.arg1);
              progressText.setText(msg.arg1 + "%");
            }break;
            // Is sent by beginUpdate and by retry, so each attempt starts from 0% with the
            // progress row visible and the button hidden.
            case 1 :{
              messageView.setText(R.string.updating_tip);
              progressLayout.setVisibility(View.VISIBLE);
              retryButton.setVisibility(View.GONE);
              progress = 0;
              progressBar.setMax(100);
              progressBar.setProgress(0);
              progressText.setText("0%");
              if (!dialog.isShowing()){
                dialog.show();
                // The window gets three quarters of the screen width, for example 810 px on a 1080
                // px screen; the layout is set after show because the window is set up by then.
                int ww = getResources().getDisplayMetrics().widthPixels;
                dialog.getWindow().setLayout(3*ww/4,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(
                  android.R.color.transparent);
              }
            }break;
            default:
              break;

        }
    }
  };

  /**
   * Builds the dialog once and keeps it; later calls find it non-null and change nothing. Because
   * it is not cancelable, the back key cannot close it, so it closes through the cancel button, a
   * disconnect or onDestroy.
   */
  private void initDialog() {
    if (dialog == null){
      LayoutInflater mInflater = LayoutInflater.from(this);
      dialogView = mInflater.inflate(R.layout.activity_fw_update, null);
      titleView = dialogView.findViewById(R.id.dialog_title);
      messageView = dialogView.findViewById(R.id.dialog_msg);
      tipView = dialogView.findViewById(R.id.dialog_tip);
      retryButton = dialogView.findViewById(R.id.bt_retry);
      progressBar = dialogView.findViewById(R.id.progress);
      progressLayout = dialogView.findViewById(R.id.ll_progress);
      progressText = dialogView.findViewById(R.id.tv_progress);
      retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The button's role comes from its current label, which the failure listener chose from
          // retryCount.
          String title = retryButton.getText().toString();
          if (title.equals(getString(R.string.retry))){
            // The reset message is queued, so it is handled after this click returns, while
            // startFirmwareUpdate runs now; the dialog resets even when start then refuses.
            Message message = handler.obtainMessage(1);
            handler.sendMessage(message);
            startFirmwareUpdate();
          }else if (title.equals(getString(R.string.dialog_bt_cancel))){
            // Cancel resets the updater and clears the flag before closing, so a later beginUpdate
            // starts clean.
            firmwareUpdater.reset();
            updating=false;
            if (dialog != null && dialog.isShowing()){
              dialog.dismiss();
            }
          }
        }
      });
      dialog = new AlertDialog.Builder(this)
        .setCancelable(false)
        .setView(dialogView).create();
    }
  }

  /**
   * Stores each reported percentage and forwards it to the handler as message 0, so the views
   * change on the main thread whichever thread reports.
   */
  private FirmwareUpdater.ProgressListener progressListener = new FirmwareUpdater.ProgressListener() {
      @Override
      public void onProgress(int pProgress) {
        Log.i("MainActivity","progress = "+pProgress);
        progress = pProgress;
        Message msg = handler.obtainMessage(0);
        msg.arg1 = progress;
        handler.sendMessage(msg);
      }
    };

  /**
   * Clears the flag and, on the handler's thread, hides the progress row and shows the success
   * text; the dialog itself stays open.
   */
  private FirmwareUpdater.CompleteListener successListener = new FirmwareUpdater.CompleteListener() {
      @Override
      public void onComplete() {
        updating=false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            progressLayout.setVisibility(View.GONE);
            messageView.setText(R.string.update_success);
          }
        });
      }
    };


  /**
   * Clears the flag so a retry can start, then on the handler's thread shows the failure text and
   * the now-visible button.
   */
  private FirmwareUpdater.ErrorListener failureListener = new FirmwareUpdater.ErrorListener() {
      @Override
      public void onError(String pStage) {
        updating=false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            messageView.setText(R.string.update_fail);
            retryButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // With retryCount at 1 or 2 the button offers retry; once three runs have started
            // since beginUpdate, it offers cancel instead.
            if (retryCount>=3){
              retryButton.setText(R.string.dialog_bt_cancel);
            }else{
              retryButton.setText(R.string.retry);
            }
          }
        });
      }
    };


  /**
   * Connects to the stored address as soon as the service binds, so a beginUpdate issued before
   * binding finishes still reaches the device.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
      bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();

      // A failed initialize is only logged; the connect below is still attempted.
      if (!bluetoothService.initialize()) {
        Log.e("MainActivity", "Unable to initialize Bluetooth");
      }
      if (!TextUtils.isEmpty(deviceAddress)) {
        bluetoothService.connect(deviceAddress);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Clearing the reference makes the next beginUpdate bind again instead of calling connect.
      bluetoothService = null;
    }
  };


  private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Nothing happens on connect; the update waits until services are discovered.
      if ("com.ambiqmicro.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

      } else if ("com.ambiqmicro.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
        // A disconnect ends any run and closes the dialog after 3 seconds, leaving the last
        // message readable until then.
        firmwareUpdater.reset();
        updating=false;
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (dialog != null && dialog.isShowing()){
              dialog.dismiss();
            }
          }
        },3000);
      } else if ("com.ambiqmicro.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

        // The characteristics are refreshed first and the start is delayed by one second, so
        // startFirmwareUpdate sees this device's RX characteristic.
        populateServices(bluetoothService.getSupportedServices());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            startFirmwareUpdate();
          }},1000);
      } else if ("com.ambiqmicro.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

        // Each received value is logged in the updater's format and passed to the updater to
        // process.
        byte[] data = intent.getByteArrayExtra("com.ambiqmicro.bluetooth.le.EXTRA_DATA");
        Log.i("MainActivity", "ACTION_DATA_AVAILABLE = "+firmwareUpdater.formatData(data));
        firmwareUpdater.handleData(data);
      } else if ("com.ambiqmicro.bluetooth.le.ACTION_WRITE_RESULT".equals(action)) {
        // The status is read from an extra keyed by the action string itself; if the extra is
        // missing, -1 counts as a failure.
        int error = intent.getIntExtra(action, -1);
        if (error == BluetoothGatt.GATT_SUCCESS){
          // Only a successful write advances the updater; a failed one is logged and nothing else
          // happens.
          firmwareUpdater.onWriteSuccess();
          Log.i("MainActivity", "GATT write success");
        }else{
          Log.e("MainActivity", "GATT write failed error = "+error);
        }
      }
    }
  };


  /**
   * Matches the five actions that gattReceiver handles; onCreate registers it as not exported.
   */
  private static IntentFilter createGattIntentFilter() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("com.ambiqmicro.bluetooth.le.ACTION_GATT_CONNECTED");
    filter.addAction("com.ambiqmicro.bluetooth.le.ACTION_GATT_DISCONNECTED");
    filter.addAction("com.ambiqmicro.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    filter.addAction("com.ambiqmicro.bluetooth.le.ACTION_DATA_AVAILABLE");
    filter.addAction("com.ambiqmicro.bluetooth.le.ACTION_WRITE_RESULT");
    return filter;
  }

  /**
   * This rebuilds the characteristic lists on each discovery. The three characteristic fields are
   * cleared first, so one that this device lacks stays null and no earlier device's is kept.
   */
  private void populateServices(List<BluetoothGattService> supportedServices) {
    if (supportedServices == null)
      return;

    // Each service and characteristic gets a name and UUID map, looked up through GattUuids with
    // an "Unknown" default, and each map is logged.
    ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();

    gattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    otaRxCharacteristic = otaTxCharacteristic = normalWriteCharacteristic = null;

    for (BluetoothGattService gattService : supportedServices) {
      HashMap<String, String> currentServiceData = new HashMap<String, String>();
      String uuid = gattService.getUuid().toString();
      currentServiceData.put(KEY_NAME, GattUuids.lookup(uuid, "Unknown service"));
      currentServiceData.put(KEY_UUID, uuid);
      gattServiceData.add(currentServiceData);
      Log.i("MainActivity","currentServiceData = "+currentServiceData.toString());
      if (uuid.equals(GattUuids.OTA_SERVICE)) {
        Log.i("MainActivity", "Ambiq OTA Service found");
      }

      ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
      // This local list hides the field of the same name, so the field is reached through this
      // below.
      List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
      ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

      for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
        charas.add(gattCharacteristic);
        HashMap<String, String> currentCharaData = new HashMap<String, String>();
        uuid = gattCharacteristic.getUuid().toString();
        currentCharaData.put(KEY_NAME, GattUuids.lookup(uuid, "Unknown characteristic"));
        currentCharaData.put(KEY_UUID, uuid);
        gattCharacteristicGroupData.add(currentCharaData);
        Log.i("MainActivity","currentCharaData = "+currentCharaData.toString());
        // Matching compares the UUID strings, and if several characteristics carry the same UUID,
        // the last one wins.
        if (uuid.equals(GattUuids.OTA_RX_CHARACTERISTIC)) {
          Log.i("MainActivity", "Ambiq OTA RX Characteristic found");
          otaRxCharacteristic = gattCharacteristic;
        }
        else if (uuid.equals(GattUuids.OTA_TX_CHARACTERISTIC)) {
          Log.i("MainActivity", "Ambiq OTA TX Characteristic found");
          otaTxCharacteristic = gattCharacteristic;
        }
        else if (uuid.equals(GattUuids.NORMAL_WRITE_CHARACTERISTIC)) {
          Log.i("MainActivity", "Normal write Characteristic found");
          normalWriteCharacteristic = gattCharacteristic;
        }
      }
      this.gattCharacteristics.add(charas);
      gattCharacteristicData.add(gattCharacteristicGroupData);
    }


    // Notifications are turned on for the TX characteristic only, and only when this device has
    // it.
    if (otaTxCharacteristic != null) {
      bluetoothService.setCharacteristicNotification(otaTxCharacteristic, true);
    }
  }

  /**
   * Picks the permission set by SDK level: from Android 12 (S) onward it uses the scan, connect
   * and advertise permissions, and before that the legacy Bluetooth pair; both include location.
   * Request code 20 leads to the storage check when granted and to another request when denied.
   */
  void requestBlePermissions() {

    String[] bleSdk31Per = {
      "android.permission.BLUETOOTH_ADVERTISE",
      "android.permission.BLUETOOTH_SCAN",
      "android.permission.BLUETOOTH_CONNECT",
      "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.ACCESS_FINE_LOCATION"};
    String[] bleLess31Per = {
      "android.permission.BLUETOOTH",
      "android.permission.BLUETOOTH_ADMIN",
      "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.ACCESS_FINE_LOCATION"};

    String[] blePermissionArray = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      blePermissionArray = bleSdk31Per;
    } else {
      blePermissionArray = bleLess31Per;
    }

    if (!PermissionUtils.hasPermissions(this, blePermissionArray)) {

      // Only asks when some of the listed permissions are missing; if all are held, the chain
      // moves straight on to storage.
      PermissionUtils.requestPermissions(this,"App需要用到蓝牙权限，请允许",
        20, blePermissionArray);
    } else {
      checkStoragePermissions();
    }
  }

  /**
   * Continues the chain after Bluetooth in one of three ways by API level. From R onward it needs
   * all-files access through a settings screen (result 25); from M it asks for read and write
   * storage (code 21); then, in each branch, it requests only the first missing of internet (22),
   * camera (23) and, below R, foreground service (24).
   */
  private void checkStoragePermissions() {

    int apiVersion = Build.VERSION.SDK_INT;

    if (apiVersion >= Build.VERSION_CODES.R) {

      //判断是否具有所有文件的访问权限   true--有访问权限
      if (!Environment.isExternalStorageManager()) {
        //没有访问权限
        //跳转到系统设置页面，让用户选择
        try {
          // Tries the settings page for this app first; if launching it throws, it falls back to
          // the general all-files access list.
          Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
          intent.addCategory("android.intent.category.DEFAULT");
          intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
          startActivityForResult(intent, 25);
        }catch (Exception e){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, 25);
        }

      }
      else {
        //有访问权限
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
          // Is reached only when all-files access is already held, so on R and later, granting it
          // leads straight to internet and then camera.
          PermissionUtils.requestPermissions(this, "App需要用到网络传输数据，请授权",
            22, Manifest.permission.INTERNET);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
          PermissionUtils.requestPermissions(this, "App需要用到相机，请授权",
            23, Manifest.permission.CAMERA);
        }
      }
    }
    else if (apiVersion >= Build.VERSION_CODES.M) {
      String[] storagePermissionNeeded = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

      if (!PermissionUtils.hasPermissions(this, storagePermissionNeeded)) {
        PermissionUtils.requestPermissions(this,
          "App需要用到存储权限，请允许",
          21, storagePermissionNeeded);
      } else {

        if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
          PermissionUtils
            .requestPermissions(this,
              "App需要用到网络传输数据，请授权",
              22, Manifest.permission.INTERNET);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到相机，请授权",
            23, Manifest.permission.CAMERA);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.FOREGROUND_SERVICE)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到后台服务，请授权",
            24, Manifest.permission.FOREGROUND_SERVICE);
        }
      }
    } else {

      if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
        PermissionUtils
          .requestPermissions(this,
            "App需要用到网络传输数据，请授权",
            22, Manifest.permission.INTERNET);
      }
      else if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
        PermissionUtils.requestPermissions(this,
          "App需要用到相机，请授权",
          23, Manifest.permission.CAMERA);
      }
      else if (!PermissionUtils.hasPermissions(this, Manifest.permission.FOREGROUND_SERVICE)) {
        PermissionUtils.requestPermissions(this,
          "App需要用到后台服务，请授权",
          24, Manifest.permission.FOREGROUND_SERVICE);
      }
    }
  }



  /**
   * Is called from each onCreate, so each new instance of the activity starts InnoService again.
   */
  private void startInnoService(){
    Intent intent = new Intent(this, InnoService.class);
    startService(intent);
  }

  /**
   * Checks its preconditions in order and returns at the first failure. The device, path and
   * file-exists checks report a message to pendingCallback, while the service and RX
   * characteristic checks only log.
   */
  private void startFirmwareUpdate() {
    // A second start while a run is active, such as a retry click or a later discovery, returns
    // silently.
    if (updating){
      return;
    }

    if (TextUtils.isEmpty(deviceAddress)) {
      Log.w("MainActivity","设备ID不能为空");
      if (pendingCallback!=null){
        pendingCallback.invoke("设备ID不能为空");
      }
      return;
    }
    if (TextUtils.isEmpty(firmwarePath)) {
      Log.w("MainActivity","安装文件路径不能为空");
      if (pendingCallback!=null){
        pendingCallback.invoke("安装文件路径不能为空");
      }
      return;
    }
    // The path is checked on this device's file system, so a missing file is reported before any
    // Bluetooth traffic starts.
    if(!(new File(firmwarePath)).exists()) {
      Log.w("MainActivity","安装文件不存在");
      if (pendingCallback!=null){
        pendingCallback.invoke("安装文件不存在！");
      }
      return;
    }
    if( TextUtils.isEmpty(firmwarePath) ){
      Log.w("MainActivity","bin FilePath is empty");
      return;
    }

    if( bluetoothService == null ){
      Log.w("MainActivity","BluetoothLeService is null");
      return;
    }

    // Stays null until populateServices finds the RX characteristic on the connected device.
    if( otaRxCharacteristic == null ){
      Log.w("MainActivity","AmotaRxChar is null" );
      return;
    }
    // Only a run that passes every precondition holds the flag, so a failed check blocks no later start.
    updating = true;
    // For example, after beginUpdate the first start makes this 1 and two retries make it 3, so
    // the next failure offers cancel.
    retryCount++;
    firmwareUpdater.start(firmwarePath, bluetoothService, otaRxCharacteristic,
      progressListener, failureListener, successListener);
  }


  @NonNull
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  /**
   * Supplies the React root view and launch options; the root view is created with Fabric off, and
   * isFabricEnabled also reports false so the two settings agree.
   */
  static public class MainActivityDelegate extends ReactActivityDelegate {

    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
     protected ReactRootView createRootView() {
       ReactRootView reactRootView = new ReactRootView(getPlainContext());
       reactRootView.setIsFabric(false);
       return reactRootView;
     }

     @Override
     protected boolean isFabricEnabled() {
       return false;
     }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    /**
     * Gives the JavaScript side the device's SDK level as the initial property ANDROID_SDK_INT,
     * and logs the value.
     */
    @Override
    protected Bundle getLaunchOptions() {
      Bundle initialProperties = new Bundle();
      initialProperties.putInt("ANDROID_SDK_INT",Build.VERSION.SDK_INT);
      Log.i("MainActivity","getLaunchOptions "+initialProperties.getInt("ANDROID_SDK_INT"));
      return  initialProperties;
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "DaltaRex";
  }

  /**
   * Starts a new update session. It resets the retry count, stores the target and callback, shows
   * the dialog, and then either connects through the bound service or binds first. In both cases
   * the discovery broadcast that follows is what starts the update.
   */
  public void beginUpdate(
    String name,
    String address,
    String filePath,
    Callback callback
  ) {
    retryCount=0;
    deviceName = name;
    deviceAddress = address;
    firmwarePath = filePath;
    pendingCallback = callback;


    Message message = handler.obtainMessage(1);
    handler.sendMessage(message);
    if (bluetoothService != null ){
      bluetoothService.connect(address);
    }else{
      // Once binding completes, serviceConnection connects to the address that was just stored.
      bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
    }

  }
  //implements PermissionUtils.PermissionCallback
  @Override
  public void onPermissionsDenied(int requestCode, List<String> list) {
    // Denying Bluetooth (20) asks again, denying storage (21) runs the storage check again, and
    // denying internet (22) asks again only if it is still missing; other codes end the chain.
    switch (requestCode){
      case 20:
        //app重要功能性权限，被拒绝后弹窗
        requestBlePermissions();
        break;
      case 21:
        checkStoragePermissions();
        break;
      case 22:
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
          PermissionUtils
            .requestPermissions(this,
              "App需要用到网络传输数据，请授权",
              22, Manifest.permission.INTERNET);
        }
        break;
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {

    // Each grant moves on to the next missing group: 20 goes to the storage check, 21 to internet
    // or camera, 22 to camera or foreground service, and 23 to foreground service; 24 ends the
    // chain.
    switch (requestCode){
      case 20:
        checkStoragePermissions();
        break;
      case 21:
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
          PermissionUtils
            .requestPermissions(this,
              "App需要用到网络传输数据，请授权",
              22, Manifest.permission.INTERNET);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到相机，请授权",
            23, Manifest.permission.CAMERA);
        }
        break;
      case 22:
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到相机，请授权",
            23, Manifest.permission.CAMERA);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.FOREGROUND_SERVICE)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到后台服务，请授权",
            24, Manifest.permission.FOREGROUND_SERVICE);
        }
        break;
      case 23:
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.FOREGROUND_SERVICE)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到后台服务，请授权",
            24, Manifest.permission.FOREGROUND_SERVICE);
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 25 is the return from the all-files access screen, and the chain then asks for internet or
    // camera whether or not access was granted; 16061 is only logged.
    switch (requestCode){
      case 16061:
        Log.i("Permission", "用户手动授权后");
        break;
      case 25:
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.INTERNET)) {
          PermissionUtils
            .requestPermissions(this,
              "App需要用到网络传输数据，请授权",
              22, Manifest.permission.INTERNET);
        }
        else if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
          PermissionUtils.requestPermissions(this,
            "App需要用到相机，请授权",
            23, Manifest.permission.CAMERA);
        }
        break;
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of the saved bundle means the superclass restores no saved state, so a
    // recreated activity starts fresh.
    super.onCreate(null);
    startInnoService();
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The dialog is built before the receiver and the service connection exist, because their
    // callbacks can reach the handler, which needs the dialog views.
    initDialog();

    // The receiver is registered before binding, so broadcasts caused by the connect made in
    // onServiceConnected are received.
    ContextCompat.registerReceiver(this, gattReceiver, createGattIntentFilter(),
      ContextCompat.RECEIVER_NOT_EXPORTED);
    bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (gattReceiver != null)
      unregisterReceiver(gattReceiver);

    if (serviceConnection != null)
      unbindService(serviceConnection);

    // Dropping the reference also makes a late startFirmwareUpdate stop at its service check.
    bluetoothService = null;

    // The dialog and the handler's pending work go with the screen.
    handler.removeCallbacksAndMessages(null);
    if (dialog != null && dialog.isShowing())
      dialog.dismiss();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }
}
