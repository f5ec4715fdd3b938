package com.wellebex.armo.quote;

/**
 * A security's code and its code type (market and kind).
 */
public class CodeInfo {
    private String code;
    private int codeType;

    public CodeInfo() {
    }

    public CodeInfo(String code, int codeType) {
        this.code = code;
        this.codeType = codeType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CodeInfo)) {
            return false;
        }
        CodeInfo other = (CodeInfo) o;
        return codeType == other.codeType && (code == null ? other.code == null : code.equals(other.code));
    }

    @Override
    public int hashCode() {
        return (code == null ? 0 : code.hashCode()) * 31 + codeType;
    }
}
