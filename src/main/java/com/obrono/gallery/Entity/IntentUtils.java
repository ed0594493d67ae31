package com.obrono.gallery.Entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class IntentUtils {

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    public static void sendCallIntent(Context context, String phoneNumber) {

        String uri = "tel:" + phoneNumber.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * The extra keys match ContactsContract.Intents.Insert NAME, PHONE and EMAIL; empty or null
     * phone and email are left out rather than sent blank.
     */
    public static void sendAddContactIntent(Activity activity, String name, String phoneNumber, String email) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra("name", name);
        if (!TextUtils.isEmpty(phoneNumber))
            intent.putExtra("phone", phoneNumber);
        if (!TextUtils.isEmpty(email))
            intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    /**
     * Writes a vCard 3.0 with CRLF line ends to generated.vcf in the app's external files folder,
     * replacing it on each call, then offers it to ACTION_SEND receivers; an IOException is
     * printed and no intent starts.
     */
    public static void sendContactShareIntent(Context context, String firstName, String lastName, String phone, String email) {
        File vcfFile = new File(context.getExternalFilesDir(null), "generated.vcf");
        FileWriter fw;
        try {
            fw = new FileWriter(vcfFile);
            fw.write("BEGIN:VCARD\r\n");
            fw.write("VERSION:3.0\r\n");
            // Both names go into the ORG property, joined by a space.
            fw.write("ORG:" + firstName + " " + lastName + "\r\n");
            if (!TextUtils.isEmpty(phone))
                fw.write("TEL;TYPE=HOME,VOICE:" + phone + "\r\n");
            if (!TextUtils.isEmpty(email))
                fw.write("EMAIL;TYPE=PREF,INTERNET:" + email + "\r\n");
            fw.write("END:VCARD\r\n");
            fw.close();

            Intent i = new Intent();
            i.setAction(android.content.Intent.ACTION_SEND);
            i.setDataAndType(Uri.fromFile(vcfFile), "text/x-vcard");

            // setType replaces the type and clears the data URI set just before, so receivers get
            // the file only through EXTRA_STREAM.
            i.setType("text/x-vcard");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vcfFile));
            context.startActivity(i);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static Intent shareFiles(ArrayList<Uri> arrayUri, boolean images, boolean videos, boolean music) {

        String type = "";

        // One kind keeps its own type; a mix of kinds is shared as "*/*".
        if (images) {
            type = "image/*";
        }
        if (videos) {
            type = type.length() > 0 ? "*/*" : "video/*";
        }
        if (music) {
            type = type.length() > 0 ? "*/*" : "audio/*";
        }
        Intent intent = new Intent();
        // ACTION_SEND takes a single EXTRA_STREAM Uri, while ACTION_SEND_MULTIPLE needs the whole
        // list.
        if (arrayUri.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, arrayUri.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
        }
        intent.setType(type);
        return intent;
    }

    public static void playVideo(Context context, String path) {

        try {

            Uri fileUri = Uri.fromFile(new File(path));
            String MimeType = getMimeType(Uri.parse(path).toString());
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            tostart.setDataAndType(fileUri, MimeType);
            // Checking for a handler first avoids ActivityNotFoundException and shows a toast
            // instead.
            if (tostart.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(tostart);
            } else {
                Toast.makeText(context, R.string.toast_extension_not_supported, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Intent GetPlayVideoIntent(String path) {

        Uri fileUri = Uri.fromFile(new File(path));
        String MimeType = getMimeType(Uri.parse(path).toString());
        Intent tostart = new Intent(Intent.ACTION_VIEW);
        tostart.setDataAndType(fileUri, MimeType);
        return tostart;

    }

    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
            if (GSUtilities.isNullOrEmpty(type)) {
                type = "video/*";
            }
        }
        return type;
    }


}
