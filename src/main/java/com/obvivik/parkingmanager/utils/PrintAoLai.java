/*
 * Prints parking receipts on a built-in printer through the PrintUtil singleton, then shows the
 * outcome and, for most outcomes, closes the calling activity. The three instance methods store
 * the activity and register this object as the print listener. They then queue a heading, labelled
 * lines, separators and, for two of them, a QR code, and call start(). The result arrives later in
 * onPrintCallback, which toasts, removes the listener and usually finishes the activity. The
 * static helpers queue one item and start without registering a listener, and every call reassigns
 * the static printUtil field.
 */
package com.obvivik.parkingmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import cn.zhimadi.android.common.util.ToastUtils;

import com.example.lc_print_sdk.PrintUtil;
import com.obvivik.parkingmanager.R;
import com.obvivik.parkingmanager.entity.CarEntryEntity;
import com.obvivik.parkingmanager.entity.PresentCarEntity;

/**
 * Implements the SDK listener so receipt jobs can report back; an instance must have one of its
 * print methods called before any callback arrives, because onPrintCallback reads
 * appCompatActivity.
 */
public class PrintAoLai implements PrintUtil.PrinterBinderListener {
  /**
   * Static, so all instances and the static helpers share it; onPrintCallback and printFailed act
   * on whichever instance was assigned last.
   */
  static PrintUtil printUtil;
  /**
   * Assigned first in each receipt method, before the try block, so printFailed and
   * onPrintCallback have an activity to read strings from and finish.
   */
  private AppCompatActivity appCompatActivity;

  /**
   * Builds the entry receipt from a CarEntryEntity: a bold heading, one labelled line per field
   * separated by printLine(1), a QR code from getQrFeeCode, three notice lines, then printLine(10)
   * before start(). Field values are concatenated as they are, so a null getter result prints as
   * the text "null".
   */
  public void printEntryCarInfo(AppCompatActivity appCompatActivity, CarEntryEntity carEntryEntity) {
    this.appCompatActivity = appCompatActivity;
    try {
      printUtil = PrintUtil.getInstance(appCompatActivity);
      // The listener is registered before anything is queued or started so the outcome of this job
      // reaches onPrintCallback.
      printUtil.setPrintEventListener(this);
      printUtil.printLine(1);
      printUtil.printText(2, 5, true, false, "机动车占道停车凭证");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车牌号：" + carEntryEntity.getPlateNumber());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "泊位号：" + carEntryEntity.getBerthCode());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "停车地点：" + carEntryEntity.getParkName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "收费员：" + carEntryEntity.getPdaUserName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "停车时间：" + carEntryEntity.getInTime());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车辆类型：" + carEntryEntity.getCarTypeName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "欠费笔数：" + carEntryEntity.getEscapeCount());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "欠费金额：" + "¥" + carEntryEntity.getEscapeAmount());
      printUtil.printLine(1);
      // The fee code string is passed to printQR unchanged; both receipts that print a QR code use
      // the same first two arguments.
      printUtil.printQR(2, 300, carEntryEntity.getQrFeeCode());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "温馨提示：1.尊敬的车主，车内贵重物品请妥善保管，如有意外请立即报警。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "2.车辆驶离车位请扫描小票二维码或关注微信公众号自助缴费。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "3.本系统与征信关联，请您自觉扫码缴费，如有欠费请及时联系路段管理单位进行补交，谢谢合作！");
      printUtil.printLine(10);
      // start() comes after every item is queued; this method reads nothing back from it, and the
      // outcome is handled in onPrintCallback.
      printUtil.start();
    } catch (Exception e) {
      e.printStackTrace();
      printFailed();
    }

  }

  /**
   * Same heading, layout and notices as printEntryCarInfo, but the fields come from a
   * PresentCarEntity, whose getters are named differently (getBerth_code, getOperatorName,
   * getEntranceTime, getEscape).
   */
  public void printPresentCarInfo(AppCompatActivity appCompatActivity, PresentCarEntity presentCarEntity) {
    this.appCompatActivity = appCompatActivity;
    try {
      printUtil = PrintUtil.getInstance(appCompatActivity);
      printUtil.setPrintEventListener(this);
      printUtil.printLine(1);
      printUtil.printText(2, 5, true, false, "机动车占道停车凭证");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车牌号：" + presentCarEntity.getPlateNumber());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "泊位号：" + presentCarEntity.getBerth_code());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "停车地点：" + presentCarEntity.getParkName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "收费员：" + presentCarEntity.getOperatorName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "停车时间：" + presentCarEntity.getEntranceTime());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车辆类型：" + presentCarEntity.getCartypeName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "欠费笔数：" + presentCarEntity.getEscape());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "欠费金额：" + "¥" + presentCarEntity.getEscapeAmount());
      printUtil.printLine(1);
      printUtil.printQR(2, 300, presentCarEntity.getQrFeeCode());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "温馨提示：1.尊敬的车主，车内贵重物品请妥善保管，如有意外请立即报警。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "2.车辆驶离车位请扫描小票二维码或关注微信公众号自助缴费。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "3.本系统与征信关联，请您自觉扫码缴费，如有欠费请及时联系路段管理单位进行补交，谢谢合作！");
      printUtil.printLine(10);
      printUtil.start();
    } catch (Exception e) {
      e.printStackTrace();
      printFailed();
    }
  }

  /**
   * Payment receipt for a departing car, with its own heading. It prints park name, plate, entry
   * and exit times, the amount prefixed with ¥ and the payment method, then the same three
   * notices; unlike the other receipts it queues no QR code.
   */
  public void printCarOutInfo(AppCompatActivity appCompatActivity, CarEntryEntity carEntryEntity) {
    this.appCompatActivity = appCompatActivity;
    try {
      printUtil = PrintUtil.getInstance(appCompatActivity);
      printUtil.setPrintEventListener(this);
      printUtil.printLine(1);
      printUtil.printText(2, 5, true, false, "占道停车收费凭证");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车场名字：" + carEntryEntity.getParkName());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "车牌号码：" + carEntryEntity.getPlateNumber());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "入场时间：" + carEntryEntity.getInTime());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "出场时间：" + carEntryEntity.getExitTime());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "收费金额：" + "¥" + carEntryEntity.getPayAmount());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "支付方式：" + carEntryEntity.getPayWay());
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "温馨提示：1.尊敬的车主，车内贵重物品请妥善保管，如有意外请立即报警。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "2.车辆驶离车位请扫描小票二维码或关注微信公众号自助缴费。");
      printUtil.printLine(1);
      printUtil.printText(1, 3, false, false, "3.本系统与征信关联，请您自觉扫码缴费，如有欠费请及时联系路段管理单位进行补交，谢谢合作！");
      printUtil.printLine(10);
      printUtil.start();
    } catch (Exception e) {
      e.printStackTrace();
      printFailed();
    }
  }

  /**
   * Queues one bold text block and starts it. No listener is set here, so nothing in this class
   * toasts or finishes an activity afterwards, and exceptions are only logged.
   */
  public static void printBold(Context context, String text) {
    try {
      printUtil = PrintUtil.getInstance(context);
      printUtil.printText(2, 3, true, false, text);
      printUtil.start();

    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  /**
   * Uses the single-argument printText overload; like printBold it registers no listener and only
   * logs exceptions.
   */
  public static void printRawText(Context context, String text) {
    try {
      printUtil = PrintUtil.getInstance(context);
      printUtil.printText(text);
      printUtil.start();
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  /**
   * A null bitmap queues and starts nothing, with no message. Errors as well as exceptions are
   * caught and logged, so no failure here reaches the caller.
   */
  public static void doPrintImage(Context context, Bitmap bitmap) {
    try {
      printUtil = PrintUtil.getInstance(context);
      if (bitmap != null) {
        printUtil.printBitmap(bitmap);
        printUtil.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error error) {
      error.printStackTrace();
    }
  }

  @Override
  public void onVersion(String version) {

  }

  /**
   * Maps the printer's result code to a reaction. Most listed codes show their string resource,
   * remove this listener and finish the activity. Codes 1 and 6 only show a toast and keep the
   * listener, codes 2 and 5 do nothing, and code 168 removes and finishes without a toast. A code
   * not listed matches no branch and is ignored, leaving the activity open.
   */
  @Override
  public void onPrintCallback(int code) {
    // Code 0 takes the same steps as the error codes below; only the message differs.
    if (code == 0) {
      showToast(appCompatActivity.getString(R.string.toast_print_success));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (3 == code) {
      showToast(appCompatActivity.getString(R.string.toast_no_paper));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (165 == code) {
      showToast(appCompatActivity.getString(R.string.toast_input_parameter_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (19 == code) {
      showToast(appCompatActivity.getString(R.string.toast_Instruction_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (18 == code) {
      showToast(appCompatActivity.getString(R.string.toast_data_is_invalid));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (7 == code) {
      showToast(appCompatActivity.getString(R.string.toast_abnormal_black_mark_detection));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (5 == code) {
      // no action for this code
    } else if (1 == code) {
      // Code 1 neither removes the listener nor finishes, so the activity stays open and this
      // object keeps receiving callbacks.
      showToast(appCompatActivity.getString(R.string.toast_device_busy));
    } else if (16 == code) {
      showToast(appCompatActivity.getString(R.string.toast_device_is_not_turned_on));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (6 == code) {
      // Handled like code 1: toast only, with the listener and activity kept.
      showToast(appCompatActivity.getString(R.string.toast_print_now));
    } else if (20 == code) {
      showToast(appCompatActivity.getString(R.string.toast_illegal_concentrationr));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (17 == code) {
      showToast(appCompatActivity.getString(R.string.toast_no_data));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (162 == code) {
      showToast(appCompatActivity.getString(R.string.toast_error_printing_barcode));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (161 == code) {
      showToast(appCompatActivity.getString(R.string.toast_error_printing_bitmap));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (164 == code) {
      showToast(appCompatActivity.getString(R.string.toast_print_bitmap_width_overflow));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (167 == code) {
      showToast(appCompatActivity.getString(R.string.toast_mac_check_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (2 == code) {
      // no action for this code
    } else if (166 == code) {
      showToast(appCompatActivity.getString(R.string.toast_parameter_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (163 == code) {
      showToast(appCompatActivity.getString(R.string.toast_error_printing_qrcode));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (160 == code) {
      showToast(appCompatActivity.getString(R.string.toast_print_text_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (255 == code) {
      showToast(appCompatActivity.getString(R.string.toast_unknown_error));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (168 == code) {
      // Code 168 closes like the error codes but shows no message.
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    } else if (169 == code) {
      showToast(appCompatActivity.getString(R.string.toast_overtime));
      printUtil.removePrintListener(this);
      appCompatActivity.finish();
    }
  }

  /**
   * A print call threw before the printer could report: like its error codes, this tells the user,
   * detaches the listener and ends the job.
   */
  private void printFailed() {
    showToast(appCompatActivity.getString(R.string.toast_print_fail));
    // The null check covers a getInstance call that threw before printUtil was ever assigned.
    if (printUtil != null) printUtil.removePrintListener(this);
    appCompatActivity.finish();
  }

  private void showToast(String text) {
    // Messages go through ToastUtils.show, which takes only the text; the activity is used only to
    // resolve the string resources.
    ToastUtils.show(text);
  }

}
