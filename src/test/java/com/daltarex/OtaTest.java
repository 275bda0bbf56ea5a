/*
 * Robolectric tests that run a whole firmware update over a simulated BLE link: a GATT connection
 * interceptor on the device address runs playDevice, which offers the OTA service and feeds each
 * written frame to an AmotaDevice whose replies return as notifications. An update starts through
 * the OtaService module, the main looper is idled so the exchange runs, and the dialog's message,
 * progress text and retry button are read back. percents collects each progress value shown, and
 * data keeps the latest firmware payload.
 */
package com.daltarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.daltarex.ota.OtaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

import device.AmotaDevice;
import gattattributes.GattUuids;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {

  /**
   * Only this address is wired to playDevice; any other address needs its own interceptor.
   */
  private static final String ADDRESS = "00:11:22:33:AA:BB";
  private final AmotaDevice device = new AmotaDevice();
  private final List<Integer> percents = new ArrayList<>();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  /**
   * Set by firmware() so a test can compare it with what the device received.
   */
  private byte[] data;

  @Before
  public void startAppAndDevice() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
        .setGattConnectionInterceptor(this::playDevice);
    view(R.id.tv_progress).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      @Override public void afterTextChanged(Editable s) {
        // Strips the percent sign and parses the rest, so a progress text of 42% is stored as 42.
        percents.add(Integer.parseInt(s.toString().replace("%", "")));
      }
    });
  }

  @Test
  public void updateSendsTheFirmwareAndReportsSuccess() throws Exception {
    update(firmware(true));
    assertEquals(getString(R.string.update_success), view(R.id.dialog_msg).getText().toString());
    assertEquals(100, (int) percents.get(percents.size() - 1));
    // More than three distinct values, each no lower than the one before, show progress moving
    // step by step rather than jumping to the end.
    assertTrue(percents.stream().distinct().count() > 3);
    for (int i = 1; i < percents.size(); i++) {
      assertTrue(percents.get(i) >= percents.get(i - 1));
    }
    // The device must have received exactly the 3000 payload bytes, without the 48-byte header.
    assertArrayEquals(data, device.getReceivedData());
    // After FW_RESET the device restarts; the dialog closes 3 s after the disconnect.
    assertTrue(activity.dialog.isShowing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(activity.dialog.isShowing());
  }

  @Test
  public void wrongFirmwareCrcFailsAndRetryStartsAgainFromZero() throws Exception {
    // The header CRC is one more than the real value, so this update ends with update_fail.
    update(firmware(false));
    assertEquals(getString(R.string.update_fail), view(R.id.dialog_msg).getText().toString());
    View retry = view(R.id.bt_retry);
    assertEquals(View.VISIBLE, retry.getVisibility());
    percents.clear();
    retry.performClick();
    // Running only the task posted by the click halts the restarted update at its start, where the
    // tip text, 0 percent and hidden retry button are checked before idle lets it fail again.
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertEquals(getString(R.string.updating_tip), view(R.id.dialog_msg).getText().toString());
    assertEquals(0, (int) percents.get(0));
    assertEquals(View.GONE, retry.getVisibility());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(getString(R.string.update_fail), view(R.id.dialog_msg).getText().toString());
  }

  @Test
  public void updateRunsAfterAnUpdateOfADeviceWithoutAmota() throws Exception {
    String other = "00:11:22:33:AA:CC";
    // This device offers only a random service, so it has no OTA service.
    shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other)).setGattConnectionInterceptor(gatt -> {
      ShadowBluetoothGatt shadow = Shadow.extract(gatt);
      shadow.addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
      shadow.notifyConnection(other);
    });
    OtaService ota = JsSide.module("OtaService");
    ota.update("key", other, firmware(true).getPath(), null);
    // The attempt on that device gets two seconds before the real update starts, showing that it
    // does not block the next one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    update(firmware(true));
    assertEquals(getString(R.string.update_success), view(R.id.dialog_msg).getText().toString());
  }

  @Test
  public void updateChecksAnswerWithoutOpeningTheDialog() throws Exception {
    OtaService ota = JsSide.module("OtaService");
    JsSide.Answers answers = new JsSide.Answers();
    String path = firmware(true).getPath();
    // Empty address, empty path and a missing file each answer an error text at once; after pause
    // the fourth answer says the dialog cannot open, and the dialog stays hidden.
    ota.update("key", "", path, answers);
    ota.update("key", ADDRESS, "", answers);
    ota.update("key", ADDRESS, path + ".missing", answers);
    controller.pause();
    ota.update("key", ADDRESS, path, answers);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("设备ID不能为空", "安装文件路径不能为空", "安装文件不存在！", "无法打开升级对话框"), answers.values);
    assertFalse(activity.dialog.isShowing());
  }

  private void update(File file) {
    OtaService ota = JsSide.module("OtaService");
    ota.update("key", ADDRESS, file.getPath(), null);
    // Two seconds of main looper time let connection, discovery and every frame exchange finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** Offers the AMOTA service and answers each written frame through the app's GATT callback. */
  private void playDevice(BluetoothGatt gatt) {
    ShadowBluetoothGatt shadow = Shadow.extract(gatt);
    BluetoothGattService service =
        new BluetoothGattService(UUID.fromString(GattUuids.OTA_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.OTA_RX_CHARACTERISTIC),
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.OTA_TX_CHARACTERISTIC),
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG),
        BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(rx);
    service.addCharacteristic(tx);
    shadow.addDiscoverableService(service);
    shadow.allowCharacteristicNotification(tx);
    BluetoothGattCallback app = shadow.getGattCallback();
    // The wrapper forwards each event to the app's callback first, so the app sees its write
    // complete before the device's reply arrives as a tx notification.
    shadow.setGattCallback(new BluetoothGattCallback() {
      @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
      }

      @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
      }

      @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicWrite(g, c, status);
        byte[] reply = device.receive(shadow.getLatestWrittenBytes());
        if (reply != null) {
          app.onCharacteristicChanged(g, tx, reply);
          // On a reply whose bytes 2 and 3 are 4 and 0 the simulated device drops the link, which
          // the success test needs to see the dialog close three seconds later.
          if (reply[2] == 4 && reply[3] == 0) {
            shadow.notifyDisconnection(ADDRESS);
          }
        }
      }
    });
    shadow.notifyConnection(ADDRESS);
  }

  /** A firmware file: the 48-byte header (fwLength at 8, fwCrc at 12) and 3000 bytes of data. */
  private File firmware(boolean rightCrc) throws Exception {
    data = new byte[3000];
    // A fixed seed gives the same 3000 bytes on every run.
    new Random(7).nextBytes(data);
    CRC32 crc = new CRC32();
    crc.update(data);
    ByteBuffer header = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
    // Little-endian ints at offsets 8 and 12 hold the length 3000 and the CRC32 as an int, plus
    // one when rightCrc is false; the other header bytes stay zero.
    header.putInt(8, data.length).putInt(12, (int) crc.getValue() + (rightCrc ? 0 : 1));
    // Each call rewrites the same fw.bin and replaces data, so only the latest firmware is
    // compared.
    File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fw.bin");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(header.array());
      out.write(data);
    }
    return file;
  }

  private TextView view(int id) {
    // Views are looked up in the dialog's view, not the activity layout.
    return activity.dialogView.findViewById(id);
  }

  private String getString(int id) {
    return activity.getString(id);
  }
}
