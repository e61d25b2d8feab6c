/*
 * Decides what the user center shows from the local data source. start displays the current
 * account id, changeUser picks history or login, and bindUser opens binding only for a
 * device-bound account. attachView must come first, since the other three methods call into _view.
 */
package com.elsatia.center;

import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;

public class SdkCenterPresenter implements  SdkCenterContract.Presenter {

    private SdkCenterContract.View  _view;
    private LocalDataSource _dataSource;

    SdkCenterPresenter(LocalDataSource localDataSource){
        this._dataSource = localDataSource;
    }

    @Override
    public void attachView(SdkCenterContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        Account account = _dataSource.getCurAccount();
        if(account!=null){
            _view.showUid(account.getId() );
        }else{
            _view.showUid(" ");
        }
    }

    @Override
    public void changeUser() {
        // With more than one stored account the history list is opened; with zero or one, login is
        // opened. For example, two accounts lead to showHistory and one leads to showLogin.
        if(_dataSource.getAllAccounts().size()>1){
            _view.showHistory();
        }else{
            _view.showLogin();
        }
    }

    @Override
    public void bindUser() {
        Account curAccount = _dataSource.getCurAccount();
        // The tap does nothing unless a current account exists and its device id is non-empty.
        if(curAccount!=null && !curAccount.getDeviceId().isEmpty()){
            _view.showBind();
        }
    }
}
