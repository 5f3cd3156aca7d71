/*
 * Shows a password dialog as soon as it is constructed, through a CommonDialog builder. The
 * confirm view passes the typed number to a PasswordListener and closes the dialog. The other view
 * opens DealPasswordActivity and closes it. The listener is read only when confirm is clicked, so
 * it can be set after the constructor, but it must be set before that click.
 */
package com.lorroto.widget.dialog_passwords;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorroto.R;
import com.lorroto.personal.set.DealPasswordActivity;
import com.lorroto.widget.dialog.CommonDialog;

public class PassWordDialog {

    private Context  context;
    private MyEditText editText;
    public PassWordDialog(Context context){
        this.context=context;
        showDialog();
    }

    private  void showDialog(){
        final  CommonDialog.Builder buldier=new CommonDialog.Builder(context);
        buldier.setView(R.layout.dialog_passwords).fromBottomToMiddle().fullWidth().create().show();
        // The view is found once and kept in a field, so the confirm handler reads whatever number
        // has been typed when it is clicked.
        editText=(MyEditText)buldier.getView(R.id.dialog_passwords_edit);
        buldier.getView(R.id.dialog_passwords_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordListener.password(editText.getEditNumber());
                buldier.dismiss();
            }
        });
        buldier.getView(R.id.dialog_passwords_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //预设密码
                Intent dpIntent=new Intent(context,DealPasswordActivity.class);
                context.startActivity(dpIntent);
                // The dialog is closed after the activity starts. Nothing from that activity comes
                // back to the listener.
                buldier.dismiss();
            }
        });

    }


    private PasswordListener passwordListener;

    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    public interface  PasswordListener{
        void  password(String password);
    }
}
