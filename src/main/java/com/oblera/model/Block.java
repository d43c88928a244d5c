package com.oblera.model;

/**
 * A group of password characters in their natural order, such as the digits "0123456789". The
 * order tells PasswordValidation which characters follow each other, and the size tells how many
 * characters the group offers.
 */
public class Block {

    private String chars;

    public Block(String chars) {
        this.chars = chars;
    }

    public String getChars() {
        return chars;
    }
}
