/*
 * Holds one login's account and password, both fixed when the session is made, plus a branch
 * number, trade server and account type that stay null until their setters run.
 */
package com.wellebex.common.model;

import java.util.HashMap;

/**
 * A trading session: the account logged in and what the trade server told about it.
 */
public class Session {
    private final String account;
    private final String password;
    private final HashMap<String, String> properties = new HashMap<String, String>();
    private String branchNo;
    private String tradeServer;
    private String accountType;

    public Session(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the map itself, not a copy, so callers add and read the server's key/value details
     * in place; it starts empty.
     */
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public String getTradeServer() {
        return tradeServer;
    }

    public void setTradeServer(String tradeServer) {
        this.tradeServer = tradeServer;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
