/*
 * Holds one scheduled timing entry: a button name, an operation, start and end times with HH:mm
 * labels, an on flag and seven weekday repeat flags. getTimingString writes the entry as button,
 * operate, starttime, endtime and repeat keys, with times in yyyy-MM-dd HH:mm:ss and days as a
 * comma list or Nil. The Timing(String) constructor reads those same keys back through
 * KeyValue2MapUtil. Each time setter also refreshes the matching HH:mm label. The Parcel methods
 * write and read the fields in one fixed order, and getRepeatDesc turns the weekday flags into a
 * display label.
 */
package com.dorvilin.lavo.bean.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvilin.lavo.util.KeyValue2MapUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 计时
 */
public class Timing implements Parcelable {
    private String button;// 按钮名称

    /**
     * True after setStartTime or the String constructor; false after the no-arg constructor or
     * offTiming.
     */
    public boolean isOn() {
        return isOn;
    }

    private boolean isOn = false;// 计时是否开

    /**
     * endTime is assigned directly rather than through its setter, so endTimeDesc stays null, and
     * startTime stays null until a setter runs.
     */
    public Timing() {
        unselectAll();
        endTime = new Date(0);
        isOn = false;
    }

    /**
     * Clears all repeat days and sets both times to epoch 0, which also rewrites both labels with
     * the local hour of epoch 0, for example "00:00" in UTC.
     */
    public void offTiming() {
        unselectAll();
        setEndTime(new Date(0));
        setStartTime(new Date(0));
        // This must come after setStartTime, which sets isOn to true; in the other order the
        // timing would stay on.
        isOn = false;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getStartTimeDesc() {
        return startTimeDesc;
    }

    public String getEndTimeDesc() {
        return endTimeDesc;
    }

    private String operate;// 操作

    /**
     * HH:mm labels that the setters keep in step with startTime and endTime; a start of 07:05:30,
     * for example, gives "07:05".
     */
    private String startTimeDesc;
    private String endTimeDesc;

    private Date startTime;// 开始时间

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Formats in the default time zone and turns the timing on as a side effect.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        startTimeDesc = formatter.format(this.startTime);
        isOn = true;
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm:ss" form that getTimingString writes. If the string is
     * missing or does not parse, startTime keeps its previous value and the description is
     * rebuilt from that value.
     */
    public void setStartTime(String startTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.startTime = formatter.parse(startTime);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
        startTimeDesc = formatter1.format(this.startTime);
        // Set even when the parse failed, so any call to this setter turns the timing on.
        isOn = true;
    }

    private Date endTime;// 结束时间

    public Date getEndTime() {
        return endTime;
    }

    /**
     * Unlike the start-time setters, neither end-time setter changes isOn.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        endTimeDesc = formatter.format(this.endTime);
    }

    /**
     * Parses like setStartTime(String): on a null or unparsable string endTime keeps its old
     * value, and endTimeDesc is rebuilt from that value.
     */
    public void setEndTime(String endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.endTime = formatter.parse(endTime);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
        endTimeDesc = formatter1.format(this.endTime);
    }

    // 重复
    private boolean isSun;

    public boolean isSun() {
        return isSun;
    }

    public void setSun(boolean isSun) {
        this.isSun = isSun;
    }

    public boolean isMon() {
        return isMon;
    }

    public void setMon(boolean isMon) {
        this.isMon = isMon;
    }

    public boolean isTue() {
        return isTue;
    }

    public void setTue(boolean isTue) {
        this.isTue = isTue;
    }

    public boolean isWed() {
        return isWed;
    }

    public void setWed(boolean isWed) {
        this.isWed = isWed;
    }

    public boolean isThu() {
        return isThu;
    }

    public void setThu(boolean isThu) {
        this.isThu = isThu;
    }

    public boolean isFri() {
        return isFri;
    }

    public void setFri(boolean isFri) {
        this.isFri = isFri;
    }

    public boolean isSat() {
        return isSat;
    }

    public void setSat(boolean isSat) {
        this.isSat = isSat;
    }

    /**
     * Together with isSun, these flags are read and written in Sun-to-Sat order by getRepeat,
     * setRepeat, getRepeatDesc and the Parcel methods.
     */
    private boolean isMon;
    private boolean isTue;
    private boolean isWed;
    private boolean isThu;
    private boolean isFri;
    private boolean isSat;

    public void selectAll() {
        isSun = isMon = isTue = isWed = isThu = isFri = isSat = true;
    }

    /**
     * Called by the no-arg constructor, offTiming and setRepeat, so each of them starts from no
     * repeat days.
     */
    public void unselectAll() {
        isSun = isMon = isTue = isWed = isThu = isFri = isSat = false;
    }

    /**
     * Builds the text that Timing(String) reads back. Both startTime and endTime must be set
     * before calling, because both are formatted.
     */
    public String getTimingString() {
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sb.append("button=").append(button).append("&").append("operate=").append(operate).append("&").append("starttime=").append(formatter.format(startTime)).append("&").append("endtime=").append(formatter.format(endTime)).append("&").append("repeat=");
        String repeat = getRepeat();
        // An empty day list is written as Nil, which setRepeat reads as no days; only Mon and Fri
        // give "repeat=Mon,Fri", and no days give "repeat=Nil".
        if (repeat.length() > 0) {
            sb.append(getRepeat());
        } else {
            sb.append("Nil");
        }
        return sb.toString();
    }

    /**
     * Lists the selected days as three-letter names in Sun-to-Sat order, comma separated; Sun and
     * Sat, for example, give "Sun,Sat", and no days give an empty string.
     */
    public String getRepeat() {
        StringBuffer sb = new StringBuffer();
        if (isSun) {
            sb.append("Sun").append(",");
        }
        if (isMon) {
            sb.append("Mon").append(",");
        }
        if (isTue) {
            sb.append("Tue").append(",");
        }
        if (isWed) {
            sb.append("Wed").append(",");
        }
        if (isThu) {
            sb.append("Thu").append(",");
        }
        if (isFri) {
            sb.append("Fri").append(",");
        }
        if (isSat) {
            sb.append("Sat").append(",");
        }
        String result = sb.toString();
        // Drops the trailing comma that each day appends; the length check keeps substring from
        // getting -1 on an empty result.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Reads the format getRepeat writes, clearing all days first so that any day not listed ends
     * up off.
     */
    public void setRepeat(String repeat) {
        unselectAll();
        // null, empty and Nil all mean no repeat days, which matches what getTimingString writes
        // when no day is set.
        if (repeat == null || repeat.equals("") || repeat.equals("Nil"))
            return;
        String[] dates = repeat.split(",");
        for (String date : dates) {
            // Matching is exact and case-sensitive with no trimming, so "mon", " Mon" and unknown
            // names are ignored; a repeated name just sets the same flag again.
            switch (date) {
                case "Sun":
                    isSun = true;
                    break;
                case "Mon":
                    isMon = true;
                    break;
                case "Tue":
                    isTue = true;
                    break;
                case "Wed":
                    isWed = true;
                    break;
                case "Thu":
                    isThu = true;
                    break;
                case "Fri":
                    isFri = true;
                    break;
                case "Sat":
                    isSat = true;
                    break;
            }
        }
    }

    /**
     * Keys are button, operate, starttime, endtime and repeat; a key the map lacks reaches its
     * setter as null.
     */
    public Timing(String timing) {
        Map<String, String> values = KeyValue2MapUtil.getMap(timing);
        // A missing or unreadable time keeps epoch 0, as offTiming sets.
        startTime = new Date(0);
        endTime = new Date(0);
        setButton(values.get("button"));
        setOperate(values.get("operate"));
        setStartTime(values.get("starttime"));
        setEndTime(values.get("endtime"));
        setRepeat(values.get("repeat"));
        // setStartTime has already set isOn; this line keeps the rebuilt entry on either way.
        isOn = true;
    }

    @Override
    public String toString() {
        return "Timing{" +
                "button='" + button + '\'' +
                ", operate='" + operate + '\'' +
                ", startTimeDesc='" + startTimeDesc + '\'' +
                ", endTimeDesc='" + endTimeDesc + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", isSun=" + isSun +
                ", isMon=" + isMon +
                ", isTue=" + isTue +
                ", isWed=" + isWed +
                ", isThu=" + isThu +
                ", isFri=" + isFri +
                ", isSat=" + isSat +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match Timing(Parcel) exactly; booleans are written as 1 or 0 and
     * the Dates as Serializable objects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(button);
        dest.writeString(operate);
        dest.writeString(startTimeDesc);
        dest.writeString(endTimeDesc);
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeInt(isSun ? 1 : 0);
        dest.writeInt(isMon ? 1 : 0);
        dest.writeInt(isTue ? 1 : 0);
        dest.writeInt(isWed ? 1 : 0);
        dest.writeInt(isThu ? 1 : 0);
        dest.writeInt(isFri ? 1 : 0);
        dest.writeInt(isSat ? 1 : 0);
    }

    /**
     * The Android framework calls this to rebuild single Timing objects and arrays from a Parcel.
     */
    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes; the labels are restored as stored rather than
     * recomputed, and any int other than 1 reads as false.
     */
    private Timing(Parcel in) {
        button = in.readString();
        operate = in.readString();
        startTimeDesc = in.readString();
        endTimeDesc = in.readString();
        startTime = (Date) in.readSerializable();
        endTime = (Date) in.readSerializable();
        isSun = in.readInt() == 1;
        isMon = in.readInt() == 1;
        isTue = in.readInt() == 1;
        isWed = in.readInt() == 1;
        isThu = in.readInt() == 1;
        isFri = in.readInt() == 1;
        isSat = in.readInt() == 1;
    }

    /**
     * Returns one fixed label when all seven days are set and another when none are; otherwise it
     * joins the per-day labels in Sun-to-Sat order with single spaces.
     */
    public String getRepeatDesc() {
        String repeatString = null;
        if (isSun && isMon && isTue && isWed && isThu && isFri && isSat) {
            repeatString = "\u6bcf\u5929";
        } else if (!isSun && !isMon && !isTue && !isWed && !isThu && !isFri && !isSat) {
            repeatString = "\u6267\u884c\u4e00\u6b21";
        } else {
            StringBuilder sb = new StringBuilder();
            if (isSun) {
                sb.append("\u5468\u65e5").append(" ");
            }
            if (isMon) {
                sb.append("\u5468\u4e00").append(" ");
            }
            if (isTue) {
                sb.append("\u5468\u4e8c").append(" ");
            }
            if (isWed) {
                sb.append("\u5468\u4e09").append(" ");
            }
            if (isThu) {
                sb.append("\u5468\u56db").append(" ");
            }
            if (isFri) {
                sb.append("\u5468\u4e94").append(" ");
            }
            if (isSat) {
                sb.append("\u5468\u516d").append(" ");
            }
            repeatString = sb.toString();
            // Strips the trailing space; this branch always has at least one day set, so the
            // string is never empty here.
            repeatString = repeatString.substring(0, repeatString.length() - 1);
        }
        return repeatString;
    }
}
