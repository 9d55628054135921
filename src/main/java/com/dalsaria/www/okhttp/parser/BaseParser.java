/*
 * Abstract base for parsers that turn a response string into a value of type T; subclasses
 * implement parse, which may throw the listed cipher, key and padding exceptions.
 */
package com.dalsaria.www.okhttp.parser;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract  class BaseParser<T> {
    public abstract T parse(String content) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
