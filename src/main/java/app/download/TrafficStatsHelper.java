/*
 * Reads byte counters: device-wide mobile traffic from TrafficStats, and per-uid received and sent
 * bytes. getUidTotalTraffic adds a uid's received and sent counts. When the platform reports them
 * unsupported, it falls back to the per-uid files under /proc/uid_stat. The per-uid methods return
 * -1 for unsupported or failed reads.
 */
package app.download;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class TrafficStatsHelper
{
    public static long getMobileTrafficBytes()
    {
        long traffic;
        try
        {
            traffic = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes(); //所有手机流量
        }
        catch (Throwable e)
        {
            // Any throw from TrafficStats is reported as zero traffic.
            traffic = 0;
            e.printStackTrace();
        }
        return traffic;
    }

    public static long getUidTxBytes(int uid)
    {
        long traffic;
        // TrafficStats.UNSUPPORTED is itself -1, so the raw counter comes back either way.
        if ((traffic = TrafficStats.getUidTxBytes(uid)) == TrafficStats.UNSUPPORTED)
        {
            traffic = -1;
        }
        return traffic;
    }

    public static Long getUidTrafficFromProc(int uid)
    {
        String file_rcv = "0";
        String file_snd = "0";
        String[] filelist = new File("/proc/uid_stat/").list();
        StringBuffer mStringBuffer = new StringBuffer();
        for (int i = 0; i < filelist.length; i++)
        {
            mStringBuffer.append(filelist[i]);
            mStringBuffer.append("   ");
        }
        // A uid with no directory of its own counts as zero. If the directory cannot be listed,
        // list() returns null and the loop above throws, which getUidTotalTraffic catches.
        if (!Arrays.asList(filelist).contains(String.valueOf(uid)))
            return 0L;
        File uid_file = new File("/proc/uid_stat/" + uid);
        File rcvFile = new File(uid_file, "tcp_rcv");
        File sndFile = new File(uid_file, "tcp_snd");
        BufferedReader rcvReader=null,sndReader=null;
        try
        {
            // Both files are opened before either is read, so if either fails to open, both counts
            // stay at 0.
            rcvReader = new BufferedReader(new FileReader(rcvFile)); //下载
            sndReader = new BufferedReader(new FileReader(sndFile)); //上传
            file_rcv = rcvReader.readLine();
            if (file_rcv == null) {
                file_rcv = "0";
            }
            file_snd = sndReader.readLine();
            if  (file_snd == null) {
                file_snd = "0";
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each reader is closed in its own try, so a failing close on one still lets the other
            // close.
            try { if (rcvReader != null) rcvReader.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (sndReader != null) sndReader.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        // The first line of each file is parsed as a decimal count. Text that is not a number
        // throws NumberFormatException to the caller. Example: 1000 received and 500 sent return
        // 1500.
        return Long.valueOf(file_rcv) + Long.valueOf(file_snd);
    }

    public static long getUidTotalTraffic(int uid)
    {
        long totalTxBytes = -1;
        long totalRxBytes;
        // Evaluation stops early: when received bytes are unsupported, getUidTxBytes is never
        // called and totalTxBytes keeps its starting -1.
        if ((totalRxBytes = getUidRxBytes(uid)) != TrafficStats.UNSUPPORTED
                && (totalTxBytes = getUidTxBytes(uid)) != TrafficStats.UNSUPPORTED)
        {
            return totalRxBytes + totalTxBytes;
        }
        else
        {
            try
            {
                // From here totalTxBytes holds the /proc total of received plus sent bytes. If the
                // read throws, -1 is returned.
                totalTxBytes = getUidTrafficFromProc(uid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return totalTxBytes;
        }
    }

    public static long getUidRxBytes(int uid)
    {
        long traffic;
        if ((traffic = TrafficStats.getUidRxBytes(uid)) == TrafficStats.UNSUPPORTED)
        {
            traffic = -1;
        }
        return traffic;
    }
}
