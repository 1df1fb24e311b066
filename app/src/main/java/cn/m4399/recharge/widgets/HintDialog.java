/*
 * Offers to install a package bundled in the app's assets. When the install button is pressed, the
 * asset named by apkName is copied into the app's private files directory and made world-readable,
 * and the system package installer is started on it through a file URI. If the copy fails, a short
 * toast is shown and the dialog just closes. The layout is passed in by id and must contain the
 * ist_cancel and ist_ok buttons; cancel has no handler until setCancelListener is called.
 */
package cn.m4399.recharge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HintDialog extends Dialog {
    Button cancelButton;
    Button installButton;
    private String apkName = "alipay_msp.apk";
    private String apkPath;

    public HintDialog(final Context context, int layoutId, int style) {
        super(context, style);
        // The target path is fixed at construction, and each press rewrites the same file from the
        // start.
        apkPath = new File(context.getFilesDir(), apkName).getAbsolutePath();
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        cancelButton = (Button) findViewById(FtnnRes.RId("ist_cancel"));
        installButton = (Button) findViewById(FtnnRes.RId("ist_ok"));
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed in both branches; on success the installer is launched
                // after the dismiss.
                if (!copyAssetToFile(context, apkName, apkPath)) {
                    Toast.makeText(context, FtnnRes.RString("ist_fail"), Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    dismiss();
                    installApk(context);
                }
            }
        });
        
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
    
    /**
     * Returns true only when the whole asset has been written out; any IOException yields false,
     * and the finally block closes whichever streams were opened.
     */
    private boolean copyAssetToFile(Context context, String assetsFile, String toFile) {
    	boolean assetCopied = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetsFile);
            File file = new File(toFile);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            fos.close();
            is.close();
            // Read access is granted to every user, not only the owner, because the installer runs
            // in another process and opens the file through its file URI.
            file.setReadable(true, false);
            assetCopied = true;
        } catch (IOException e) {
        	assetCopied = false;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        return assetCopied;
    }

    private void installApk(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so startActivity works when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
