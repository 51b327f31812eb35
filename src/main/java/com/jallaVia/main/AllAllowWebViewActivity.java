/*
 * Adds a confirmation dialog in front of every exit from a WebViewActivity screen. The header back
 * button, a close icon made visible here, and the hardware back key each show the dialog, and only
 * its positive button finishes the activity. After the parent's onCreate, the inherited webView
 * gets three things: a client that keeps every link inside the view, a chrome client that answers
 * file-chooser requests with an image picker, and new-window support whose first link is sent out
 * as a view intent. Picker callbacks are kept in the inherited mUploadMessage and
 * mFilePathCallback fields, and the picker starts with request code 1.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AllAllowWebViewActivity extends WebViewActivity {
    /**
     * Held as a builder, so each show() call builds and displays a fresh dialog from the same
     * settings.
     */
    AlertDialog.Builder closeDialog;

    /**
     * 画面の生成を行います。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideBottomNavigation();

        // 終了確認ダイアログ
        closeDialog = new AlertDialog.Builder(this);
        closeDialog.setTitle("\u6ce8\u610f");
        closeDialog.setMessage("\u30dd\u30a4\u30f3\u30c8\u4ea4\u63db\u5f8c\u306e\u51e6\u7406\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002\n\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f");
        closeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                finish();
            }
        });
        closeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // 処理なし
            }
        });
        closeDialog.create();

        // 戻るボタンの変更
        findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.show();
            }
        });

        // 閉じるアイコンを表示し、終了確認ダイアログを出す
        findViewById(R.id.ic_close).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.show();
            }
        });

        // webView is null when onCreate stopped at the network error.
        if (webView == null) {
            // Returning here still leaves the close icon and header back button wired to the
            // dialog when there is no page.
            return;
        }

        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every URL itself instead of passing any to
                // another app.
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older WebViews call only this String overload, so it repeats the same rule.
                return false;
            }
        });

        // Multi Window
        webView.getSettings().setSupportMultipleWindows(true);

        // Because multiple windows were enabled just above, the WebView calls onCreateWindow below
        // when a page opens a new window.
        webView.setWebChromeClient(new WebChromeClient() {
            // 画像選択用
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // These openFileChooser variants carry no @Override. The two-argument form
                // delegates with an empty capture value.
                openFileChooser(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // A still-pending callback is answered with null first, so the page's earlier
                // request ends instead of waiting forever.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // Both picker paths use request code 1.
                startActivityForResult(i, 1);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, 1);
                // Returning true tells the WebView the callback will be answered later.
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // This window is a bare WebView never added to the layout. It only catches the
                // first URL loaded into it, turns it into an ACTION_VIEW intent for the inherited
                // startActivitySafely, and cancels the in-view load by returning true.
                WebView tempWebView = new WebView(AllAllowWebViewActivity.this);
                tempWebView.setWebViewClient(new WebViewClient() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivitySafely(intent);
                        return true;
                    }
                });
                // The transport in resultMsg.obj receives the new view, and sendToTarget hands it
                // back to the opening page. Returning true confirms a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(tempWebView);
                resultMsg.sendToTarget();
                return true;
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are consumed here. The menu key is swallowed, and back shows the
        // confirmation dialog instead of going through WebView history. Every other key, and every
        // key-up, reaches the parent.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // WebViewの戻りを無効にする
                closeDialog.show();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
