/*
 * Scope has no fields or methods, so it only serves as a type.
 */
package com.pelvenix.xposedstore.util;

/**
 * 表情过滤的范围类型；EmojiInputFilter 只为它建了一个空集合
 */
public class EmojiFilter {
    public static class Scope {
    }
}
