/*
 * Shows a non-cancelable quick-login dialog that lists up to three saved accounts, lets the player
 * pick or delete one, and logs in with the chosen one. The constructor builds everything: it
 * inflates the layout, loads the stored accounts newest first, filters them for this app, selects
 * the first one and adds a row for each shown account. show() then puts the dialog on screen. A
 * successful login stores the user in ConstantsValues.userModel and may first ask a guest account
 * to bind, at most once a day. requestBoard() then either hands off to a notice or update dialog
 * or reports success through notifyLoginSuccess(). The fields selectedAccount, accountList,
 * expanded and hasVisitor are shared between the row handlers and the login flow.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.DateUtil;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速开始
 */

public class QuickLoginDialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private View contentView;
    private TextView otherLoginText;
    private Button loginButton;
    private TextView usernameText;
    private ImageView userIcon;
    private LinearLayout usernameLayout;
    private LinearLayout accountListLayout;
    private ImageView arrowIcon;
    private IInnotechSDKLoginListener loginListener;
    /**
     * True while the account list is open; the username row toggles it, and picking a row resets
     * it to false.
     */
    private boolean expanded;
    /**
     * The account the login button uses, set only through selectAccount; it stays null when no
     * stored account passes filterAccounts.
     */
    private AccountModel selectedAccount;
    /**
     * True when any shown account is a guest (visitor == 1). It decides whether ChooseLoginDialog
     * offers the tourist option, and it is cleared when a guest row is deleted.
     */
    private boolean hasVisitor;
    /**
     * The at most three accounts that got rows. It stays null when no account passed the filter;
     * deleting rows shrinks it, and once it is empty the dialog switches to the login chooser.
     */
    private List<AccountModel> accountList;

    /**
     * All views, rows and the Dialog are built here, so show() only has to display the dialog.
     */
    public QuickLoginDialog(Context context,
                            IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_quick_login, null);
        usernameText = (TextView) contentView.findViewById(R.id.tv_username);
        userIcon = (ImageView) contentView.findViewById(R.id.iv_username);
        usernameLayout = (LinearLayout) contentView.findViewById(R.id.ll_username);
        arrowIcon = (ImageView) contentView.findViewById(R.id.iv_arrow);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        otherLoginText = (TextView) contentView.findViewById(R.id.tv_other_login);
        accountListLayout = (LinearLayout) contentView.findViewById(R.id.ll_accounts);
        usernameLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        // The list is sorted by createtime descending, so the most recently used account comes
        // first. Each successful login rewrites createtime, which moves that account to the top
        // the next time.
        List<AccountModel> oldAccountList = AccountModel.listAll(AccountModel.class, "createtime desc");
        // 过滤之前装过其他游戏的
        List<AccountModel> accounts = filterAccounts(oldAccountList);
        if (accounts != null) {
            if (accounts.size() > 0) {
                selectAccount(accounts.get(0));
                // Caps the rows at three. With 5 accounts, limit is 3 and rows 0 to 2 are built,
                // and only row 2 gets lastItem = true, so it has no separator under it. With 2
                // accounts, limit is 2.
                int limit = 3;
                if (accounts.size() <= limit) {
                    limit = accounts.size();
                }
                // Only the shown accounts are kept, so the delete handling and checkVisitor never
                // look at the accounts beyond the first three.
                accountList = accounts.subList(0, limit);
                for (int i = 0; i < limit; i++) {
                    boolean lastItem = i == (limit - 1);
                    addAccountItem(accounts.get(i), i, lastItem);
                }
                checkVisitor(accountList);
            }
        }

        // The dialog is created after the rows are added. setCancelable(false) stops the back key
        // from closing it, so it only closes through login or by switching to another dialog.
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        window.setAttributes(windowLp);
    }

    /**
     * Keeps an account in two cases: its appName is empty and its usertype is 1, or its appName
     * equals this app's package name. For example, appName "" with usertype 2 is dropped, and so
     * is an account whose appName is another package. The result is an empty list, never null,
     * when nothing matches.
     */
    private List<AccountModel> filterAccounts(List<AccountModel> oldList) {
        List<AccountModel> newList = new ArrayList<AccountModel>();
        for (AccountModel account : oldList) {
            if (TextUtils.isEmpty(account.getAppName()) && (1 == account.getUsertype())) {
                newList.add(account);
            }else if(!TextUtils.isEmpty(account.getAppName())&&account.getAppName().equals(context.getPackageName())){
                newList.add(account);
            }
        }
        return newList;
    }

    /**
     * Returns the Dialog so callers can store it in ConstantsValues.loginDialog, as the other
     * dialogs here do.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The username row toggles the list: the arrow icon flips between up and down, and the
        // list switches between VISIBLE and GONE.
        if (v.getId() == R.id.ll_username) {
            if (!expanded) {
                expanded = true;
                arrowIcon.setImageResource(R.mipmap.uh_icon_up);
                accountListLayout.setVisibility(View.VISIBLE);
            } else {
                expanded = false;
                arrowIcon.setImageResource(R.mipmap.uh_icon_down);
                accountListLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btn_login) {
            // selectedAccount is null only when no stored account passed the filter.
            if (selectedAccount == null) {
                L.e("没有选中账号！");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
            // Usertypes 2 and 3 send the stored loginresult instead of credentials. Any other
            // usertype sends the saved username and password with usertype "1" and an empty
            // loginresult. All three branches send visitor "0".
            if (selectedAccount.getUsertype() == 2) {
                params.put("usertype", "2");
                params.put("loginresult", selectedAccount.getLoginresult());
                params.put("visitor", "0");
            } else if (selectedAccount.getUsertype() == 3) {
                params.put("usertype", "3");
                params.put("loginresult", selectedAccount.getLoginresult());
                params.put("visitor", "0");
            } else {
                params.put("username", selectedAccount.getUsername());
                params.put("userpass", selectedAccount.getUserpass());
                params.put("usertype", "1");
                params.put("loginresult", "");
                params.put("visitor", "0");
            }
            // LoginCallWrapper delivers the raw response to onNext, which casts it to
            // HttpResultModel<UserModel>. Transport failures arrive in onError instead.
            UserLoginServiceImpl.getInstance().login(new LoginCallWrapper<>(new ErrorAwareCallback() {
                @Override
                public void onNext(Object o) {
                    handleLoginResult((HttpResultModel<UserModel>) o);
                }

                public void handleLoginResult(HttpResultModel<UserModel> response) {
                    // Only code 200 counts as success; any other code is passed to
                    // InnotechMethod.dealError together with the login listener.
                    if (response.code == 200) {
                        // success
                        ConstantsValues.userModel = response.data;
                        String value = (String) SPUtils.get(context, "showed_bind", "");
                        // The bind check runs only for a usertype 1 guest (visitor == 1) that has
                        // not been prompted today; "showed_bind" holds the date of the last
                        // prompt. For example, a type 1 guest whose stored date equals today skips
                        // straight to saving the account and requestBoard.
                        if (selectedAccount.getUsertype() != 1 || selectedAccount.getVisitor() != 1 ||
                                value.equals(DateUtil.getCurrentDateString())) {
                            // Tagging the account with this package keeps it through
                            // filterAccounts, and the new createtime puts it first in the next
                            // list.
                            selectedAccount.setAppName(context.getPackageName());
                            //设置最后登录账号的时间
                            selectedAccount.setCreatetime(System.currentTimeMillis());
                            selectedAccount.save();

                            requestBoard();
                        } else {
                            // 查询是否绑定过，没有的话弹出绑定dialog
                            InnotechMethod.queryBind(context, new IInnotechSDKObjectListener() {
                                @Override
                                public void onResult(int code, String flag, Object o) {
                                    handleBindResult(code, flag, (BindModel) o);
                                }

                                public void handleBindResult(int code, String flag, BindModel result) {
                                    // If the bind query fails or returns null, the account is
                                    // saved and login continues, so a failed check never blocks
                                    // entry.
                                    if (code == 200 && result != null) {
                                        // An account already linked through either third-party
                                        // flag is saved and continues without a prompt.
                                        if (result.isFacebook() || result.isGoogle()) {
                                            selectedAccount.setAppName(context.getPackageName());
                                            //设置最后登录账号的时间
                                            selectedAccount.setCreatetime(System.currentTimeMillis());
                                            selectedAccount.save();

                                            requestBoard();
                                        } else {
                                            // Today's date is recorded before the prompt appears,
                                            // so the prompt is shown at most once per date string.
                                            SPUtils.put(context, "showed_bind", DateUtil.getCurrentDateString());
                                            // 提示框
                                            DialogUtils.showDialog(context, context.getString(R.string.uh_Hint),
                                                    context.getString(R.string.uh_msg_guest),
                                                    context.getString(R.string.uh_bind),
                                                    context.getString(R.string.uh_enter_game),
                                                    new DialogInterface.OnClickListener() {
                                                        // Bind choice: opens BindAccountDialog for the
                                                        // selected account and closes this dialog without
                                                        // saving the account or checking the board here.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 绑定账号
                                                            ConstantsValues.loginDialog = new BindAccountDialog(context, loginListener).setAccount(selectedAccount).show();
                                                            QuickLoginDialog.this.dialog.dismiss();
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        // Enter-game choice: the same save-then-requestBoard
                                                        // path as accounts that need no prompt.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 进入游戏
                                                            selectedAccount.setAppName(context.getPackageName());
                                                            //设置最后登录账号的时间
                                                            selectedAccount.setCreatetime(System.currentTimeMillis());
                                                            selectedAccount.save();

                                                            requestBoard();
                                                        }
                                                    },
                                                    false, false);
                                        }
                                    } else {
                                        // 保存账号
                                        selectedAccount.setAppName(context.getPackageName());
                                        //设置最后登录账号的时间
                                        selectedAccount.setCreatetime(System.currentTimeMillis());
                                        selectedAccount.save();

                                        requestBoard();
                                    }
                                }
                            });
                        }
                    } else {
                        InnotechMethod.dealError(context, response.code, loginListener);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Network or parsing failures go to dealError with the quick-login error text.
                    InnotechMethod.dealError(context, throwable, loginListener, context.getString(R.string.uh_error_quick_login));
                }
            }, context), params);
        } else if (v.getId() == R.id.tv_other_login) {
            // Opens the login chooser with its back button shown and the tourist option shown only
            // when hasVisitor is set, then closes this dialog.
            ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setBackVisible(true)
                    .setTouristVisible(hasVisitor)
                    .show();
            dialog.dismiss();
        }
    }

    /**
     * Builds one 38dp row in code: an icon chosen by usertype, the display name (prefixed "Guest-"
     * for visitors) and a delete icon. A 1px separator with 5dp side margins is added after every
     * row except the last.
     */
    public void addAccountItem(final AccountModel account, int index, boolean lastItem) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 19), 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Tapping a row selects that account and collapses the list, the same state the
        // username-row toggle sets when it closes.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(account);
                expanded = false;
                arrowIcon.setImageResource(R.mipmap.uh_icon_down);
                accountListLayout.setVisibility(View.GONE);
            }
        });
        ImageView imageView = new ImageView(context);
        if (account.getUsertype() == 2) {
            imageView.setImageResource(R.mipmap.uh_icon_google_small);
        } else if (account.getUsertype() == 3) {
            imageView.setImageResource(R.mipmap.uh_icon_facebook_small);
        } else {
            imageView.setImageResource(R.mipmap.uh_icon_user_orange);
        }
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.uh_edit_text));
        textView.setPadding(DensityUtils.dp2px(context, 16), 0, 0, 0);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (account.getVisitor() == 1) {
            textView.setText("Guest-" + account.getDisplayname());
        } else {
            textView.setText(account.getDisplayname());
        }
        // Weight 1 makes the name take all the width left between the two icons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        linearLayout.addView(textView, layoutParams);
        ImageView deleteImage = new ImageView(context);
        deleteImage.setImageResource(R.mipmap.uh_icon_delete);
        linearLayout.addView(deleteImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        accountListLayout.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 38)));
        // The separator is created even for the last row so the delete handler can refer to it; it
        // is only added to the layout when the row is not last.
        final View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.uh_gray));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 5), 0);
        if (!lastItem) {
            accountListLayout.addView(view, lineParams);
        }
        // Deleting asks for confirmation first. On confirm, the database record, the row, its
        // separator and the accountList entry are all removed.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(context, context.getString(R.string.uh_Hint),
                        context.getString(R.string.uh_msg_delete),
                        context.getString(R.string.uh_confirm),
                        context.getString(R.string.uh_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                account.delete();
                                accountListLayout.removeView(linearLayout);
                                if (!lastItem) {
                                    accountListLayout.removeView(view);
                                }
                                accountList.remove(account);
                                if (accountList.size() > 0) {
                                    // 判断有没有被选中
                                    if (selectedAccount.getUsername().equals(account.getUsername())) {
                                        selectAccount(accountList.get(0));
                                    }
                                    // Deleting a guest clears hasVisitor, so the chooser opened
                                    // from this dialog later hides the tourist option.
                                    if (account.getVisitor() == 1) {
                                        hasVisitor = false;
                                    }
                                } else {
                                    // 没账号跳到选择登录界面
                                    ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setBackVisible(false)
                                            .setTouristVisible(false)
                                            .show();
                                    QuickLoginDialog.this.dialog.dismiss();
                                }
                            }
                        },
                        false, false);
            }
        });
    }

    /**
     * Updates the header to match the chosen account, using the same icon and "Guest-" label rules
     * as addAccountItem.
     */
    public void selectAccount(AccountModel account) {
        selectedAccount = account;
        if (account.getUsertype() == 2) {
            userIcon.setImageResource(R.mipmap.uh_icon_google_small);
        } else if (account.getUsertype() == 3) {
            userIcon.setImageResource(R.mipmap.uh_icon_facebook_small);
        } else {
            userIcon.setImageResource(R.mipmap.uh_icon_user_orange);
        }
        if (account.getVisitor() == 1) {
            usernameText.setText("Guest-" + account.getDisplayname());
        } else {
            usernameText.setText(account.getDisplayname());
        }
    }

    /**
     * Sets hasVisitor at the first guest found and stops there. It never sets the flag back to
     * false; the flag simply starts out false.
     */
    public void checkVisitor(List<AccountModel> list) {
        for (AccountModel account : list) {
            if (account.getVisitor() == 1) {
                hasVisitor = true;
                break;
            }
        }
    }

    /**
     * Needs ConstantsValues.userModel for the uid, token and username, so it must only run after a
     * successful login. Board types 1, 2, 3 and 99 each open their own dialog. Any other type,
     * missing board data, a non-200 code or an error reports success instead; for example, type 99
     * opens NoticeDialog and type 4 reports success.
     */
    private void requestBoard() {
        UserLoginServiceImpl.getInstance().board(new CallbackSubscriber<>(new ResultCallback() {
            @Override
            public void onNext(Object o) {
                handleBoardResult((HttpResultModel<BoardModel>) o);
            }

            public void handleBoardResult(HttpResultModel<BoardModel> boardResult) {
                if (boardResult.code == 200) {
                    BoardModel boardModel = boardResult.data;
                    if (boardModel != null && boardModel.isHas_board()) {
                        if (boardModel.getBoard_data() != null) {
                            switch (boardModel.getBoard_data().getBoard_type()) {
                                case 1:
                                    ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 2:
                                    ConstantsValues.loginDialog = new ForcedUpdateDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 3:
                                    ConstantsValues.loginDialog = new DownloadUpdateDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 99:
                                    ConstantsValues.loginDialog = new NoticeDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                default:
                                    notifyLoginSuccess();
                                    break;
                            }
                        } else {
                            notifyLoginSuccess();
                        }
                        // Closes this dialog once a board dialog has taken over. The default and
                        // null-data branches also reach this line, after notifyLoginSuccess has
                        // already dismissed the dialog.
                        dialog.dismiss();
                    } else {
                        notifyLoginSuccess();
                    }
                } else {
                    notifyLoginSuccess();
                }
            }

            @Override
            public void onError() {
                // A failed board request still lets the player in.
                notifyLoginSuccess();
            }
        }, context), new Gson().toJson(CommonBoardModel.getInstance()),
                "" + ConstantsValues.userModel.getUid(), ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }

    /**
     * Reports code 200 with a LoginResultModel wrapping the current user. The listener is
     * optional, but the dialog is dismissed in every case.
     */
    private void notifyLoginSuccess() {
        if (loginListener != null) {
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            loginListener.onLogin(200, context.getString(R.string.uh_success_login), loginResultModel);
        }
        dialog.dismiss();
    }
}
