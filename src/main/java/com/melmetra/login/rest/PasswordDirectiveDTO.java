package com.melmetra.login.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class carries the rules a new password must meet. Every count defaults to 0 when its
 * element is missing, because the fields are primitive.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "passwordDirective")
public class PasswordDirectiveDTO {
    /**
     * "true"  if the password change to a new password that equals the old password is permitted, else "false".
     */
    @XmlElement(name = "passwordEqualsOldPasswordPermitted")
    private boolean passwordEqualsOldPasswordPermitted;

    /**
     * The minimum length of the new password.
     */
    @XmlElement(name = "minPasswordLength")
    private int minPasswordLength;

    /**
     * The minimum number of characters that are a lower case version of a letter (a-z).
     * 
     * If 0, no restriction.
     */
    @XmlElement(name = "minApperianceLowercaseLetterChar")
    private int minApperianceLowercaseLetterChar;

    /**
     * The minimum number of characters that are a upper case version of a letter (A-Z).
     * 
     * If 0, no restriction.
     */
    @XmlElement(name = "minApperianceUppercaseLetterChar")
    private int minApperianceUppercaseLetterChar;

    /**
     * The minimum number of characters that are digits.
     * 
     * If 0, no restriction.
     */
    @XmlElement(name = "minApperianceDigitChar")
    private int minApperianceDigitChar;

    /**
     * The minimum number of characters that are none of the other chars.
     * 
     * If 0, no restriction.
     */
    @XmlElement(name = "minApperianceSpecialChar")
    private int minApperianceSpecialChar;

    /**
     * The no-argument constructor is for JAXB. All limits start at 0 and the equals-old flag
     * starts false.
     */
    public PasswordDirectiveDTO() {
    }

    public boolean isPasswordEqualsOldPasswordPermitted() {
        return passwordEqualsOldPasswordPermitted;
    }

    public void setPasswordEqualsOldPasswordPermitted(boolean passwordEqualsOldPasswordPermitted) {
        this.passwordEqualsOldPasswordPermitted = passwordEqualsOldPasswordPermitted;
    }

    /**
     * This value is kept separate from the per-class counts. With a length of 8 and minimums of 2
     * lower, 2 upper, 1 digit and 1 special, 2 characters are left free.
     */
    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(int minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public int getMinApperianceLowercaseLetterChar() {
        return minApperianceLowercaseLetterChar;
    }

    public void setMinApperianceLowercaseLetterChar(int minApperianceLowercaseLetterChar) {
        this.minApperianceLowercaseLetterChar = minApperianceLowercaseLetterChar;
    }

    public int getMinApperianceUppercaseLetterChar() {
        return minApperianceUppercaseLetterChar;
    }

    public void setMinApperianceUppercaseLetterChar(int minApperianceUppercaseLetterChar) {
        this.minApperianceUppercaseLetterChar = minApperianceUppercaseLetterChar;
    }

    public int getMinApperianceDigitChar() {
        return minApperianceDigitChar;
    }

    public void setMinApperianceDigitChar(int minApperianceDigitChar) {
        this.minApperianceDigitChar = minApperianceDigitChar;
    }

    /**
     * "Special" means any character that is not a-z, A-Z or a digit, as the field comment
     * describes. This class performs no check itself.
     */
    public int getMinApperianceSpecialChar() {
        return minApperianceSpecialChar;
    }

    public void setMinApperianceSpecialChar(int minApperianceSpecialChar) {
        this.minApperianceSpecialChar = minApperianceSpecialChar;
    }
}
