/*
 * Handles intents produced by NFC NDEF discovery. It reads the first record of the first NDEF
 * message as an NFC Forum text record into the textRecord field, and when that text equals
 * "NFC-ExitApp" it broadcasts the action receiver_action_finish_a.
 */
package com.velnevik.icolleague2.emmmain.service;

import android.app.IntentService;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

public class ExitAppService extends IntentService {

    private String textRecord;
    private String mText = "NFC-ExitApp";

    public ExitAppService() {
        super("ExitAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("测试1","退出双桌面服务已打开");

        readNfcTag(intent);

        Log.i("测试nfc数据",""+textRecord);


        if (mText.equals(textRecord)){

           Intent finishIntent = new Intent("receiver_action_finish_a");
            sendBroadcast(finishIntent);

        }

    }


    private void readNfcTag(Intent intent) {
        String action = intent.getAction();


        // Intents with any other action leave textRecord as it was.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Parcelable[] rawMsgs =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];


                    int  tagSize = msgs[i].toByteArray().length;

                }


            }

            if (msgs != null) {
                try {
                    // An empty message or record array throws here, the exception is swallowed,
                    // and textRecord keeps its earlier value.
                    textRecord= parseTextRecord(msgs[0].getRecords()[0]);
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Records that are not well-known text records yield null. For the rest, the status byte sets
     * bit 7 for UTF-16 (clear for UTF-8) and bits 0 to 5 for the language code length. For
     * example, payload 0x02 'e' 'n' 'H' 'i' gives language "en" and text "Hi", read from offset 3
     * for 2 bytes. A malformed payload is rethrown as an IllegalArgumentException with no message.
     */
    public static String parseTextRecord(NdefRecord record) {

        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN)
            return null;
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
            return null;

        try {

            byte[] payload = record.getPayload();
            String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0x3f;
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            return new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }

    }

    @Override
    public void onDestroy() {
        Log.i("测试","onDes......");
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
