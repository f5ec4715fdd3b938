package com.wellebex.common.config;

import android.content.Context;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The code table: fetched from the quote server (sub-system 104, function 201) and kept in the
 * app's files as code_table.
 */
public class CodeFileConfig {
    public static final int SUB_SYSTEM_NO = 104;
    public static final int FUNCTION_ID = 201;

    private final Context context;

    CodeFileConfig(Context context) {
        this.context = context;
    }

    /** Downloads the code table again; onSuccess() on success, onFailure() on failure. */
    public void download(final CallBack callBack) {
        RequestAPI.sendRequest(new TablePacket(SUB_SYSTEM_NO, FUNCTION_ID), new HsHandler() {
            @Override
            public void handleEvent(Message msg) {
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "code_table"))) {
                    out.write(((INetworkEvent) msg.obj).getMessageBody());
                } catch (IOException e) {
                    callBack.onFailure();
                    return;
                }
                callBack.onSuccess();
            }

            @Override
            public void onError() {
                callBack.onFailure();
            }
        });
    }

    public interface CallBack {
        /** The download failed. */
        void onFailure();

        /** The code table was downloaded. */
        void onSuccess();
    }
}
