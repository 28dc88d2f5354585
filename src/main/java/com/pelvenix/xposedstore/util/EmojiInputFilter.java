/*
 * Drops listed emoji from text typed or pasted into a field. A static block fills a set of
 * one-code-point strings once, at class load. filter then walks the insertion code point by code
 * point and keeps only the ones not in the set.
 */
package com.pelvenix.xposedstore.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

/**
 * Emoji表情过滤拦截器，使需要过滤Emoji的EidtText具备拦截Emoji表情的能力
 *
 * @see android.text.InputFilter
 */
public class EmojiInputFilter implements InputFilter {
    private static Set<String> emojiCodePoints = null;
    private static Set<EmojiFilter.Scope> emojiScopes = null;

    /**
     * The set argument is checked only for null; the string is added to the static field.
     */
    private static void addCodePoint(Set<String> emojiCodePoints, int start) {
        if (emojiCodePoints == null) return;
        // new String(int[], 0, 1) builds a one-code-point string. Code points above 0xFFFF become
        // two chars (a surrogate pair).
        EmojiInputFilter.emojiCodePoints.add(new String(new int[] {start}, 0, 1));
    }

    private static void addCodePointRange(Set<String> emojiCodePoints, int start, int end) {
        if (emojiCodePoints == null) return;
        // A reversed range adds nothing.
        if (start > end) {
            return;
        } else {
            for (; start <= end; start++) {
                EmojiInputFilter.emojiCodePoints.add(new String(new int[] {start}, 0, 1));
            }
        }
    }

    static {
        // Overlapping ranges are harmless because the target is a set. For example,
        // 0x1f600–0x1f636 after 0x1f601–0x1f64f only adds 0x1f600.
        emojiCodePoints = new HashSet<>();
        emojiScopes = new HashSet<>();
        // 如果不过滤所有表情，请根据主要需求注销掉相关不需过滤的范围
        // 表情
        addCodePointRange(emojiCodePoints, 0x1f601, 0x1f64f);
        // 其他符号
        addCodePointRange(emojiCodePoints, 0x2702, 0x27b0);
        // 交通和地图
        addCodePointRange(emojiCodePoints, 0x1f680, 0x1f6c0);
        addCodePoint(emojiCodePoints, 0x24c2);
        addCodePointRange(emojiCodePoints, 0x1f170, 0x1f251);
        // 增加更多表情符号
        addCodePointRange(emojiCodePoints, 0x1f600, 0x1f636);
        addCodePointRange(emojiCodePoints, 0x1f681, 0x1f6c5);
        // 增加更多符号和箭头
        addCodePointRange(emojiCodePoints, 0x1f30d, 0x1f567);
        // 扑克牌
        addCodePoint(emojiCodePoints, 0x1f0cf);
        addCodePoint(emojiCodePoints, 0x1f004);
        addCodePointRange(emojiCodePoints, 0x1f300, 0x1f30d);
        addCodePointRange(emojiCodePoints, 0x1f5fb, 0x1f5ff);

        addCodePoint(emojiCodePoints, 0xa9);
        addCodePoint(emojiCodePoints, 0xae);
        addCodePoint(emojiCodePoints, 0x203c);
        addCodePoint(emojiCodePoints, 0x2049);
        addCodePoint(emojiCodePoints, 0x20e3);
        addCodePoint(emojiCodePoints, 0x2122);
        addCodePoint(emojiCodePoints, 0x2139);
        addCodePointRange(emojiCodePoints, 0x2194, 0x2199);
        addCodePointRange(emojiCodePoints, 0x21a9, 0x21aa);
        addCodePointRange(emojiCodePoints, 0x231a, 0x231b);
        addCodePointRange(emojiCodePoints, 0x23e9, 0x23ec);
        addCodePoint(emojiCodePoints, 0x23f0);
        addCodePoint(emojiCodePoints, 0x23f3);
        addCodePointRange(emojiCodePoints, 0x25aa, 0x25ab);
        addCodePointRange(emojiCodePoints, 0x25fb, 0x25fe);
        addCodePointRange(emojiCodePoints, 0x2600, 0x26fe);
        addCodePointRange(emojiCodePoints, 0x2934, 0x2935);
        addCodePointRange(emojiCodePoints, 0x2b05, 0x2b07);
        addCodePointRange(emojiCodePoints, 0x2b1b, 0x2b1c);
        addCodePoint(emojiCodePoints, 0x2b50);
        addCodePoint(emojiCodePoints, 0x2b55);
        addCodePoint(emojiCodePoints, 0x3030);
        addCodePoint(emojiCodePoints, 0x303d);
        addCodePoint(emojiCodePoints, 0x3297);
        addCodePoint(emojiCodePoints, 0x3299);
    }

    /*
     * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int,
     * android.text.Spanned, int, int)
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Each code point of the insertion is checked, so a listed emoji is dropped also when it
        // is pasted with other text or followed by a variation selector; the rest is kept.
        StringBuilder kept = new StringBuilder();
        // Character.codePointAt joins a surrogate pair into one code point, so a two-char emoji is
        // tested as one entry.
        for (int i = start; i < end; ) {
            String codePoint = new String(new int[] {Character.codePointAt(source, i)}, 0, 1);
            // The index advances by one or two chars. Example: "a" plus U+1F601 gives i=0 ('a'
            // kept), then i=1 (emoji of length 2 dropped), then i=3 (end). kept is "a", shorter
            // than 3, so "a" is returned.
            i += codePoint.length();
            if (!emojiCodePoints.contains(codePoint)) {
                kept.append(codePoint);
            }
        }
        // Nothing listed: the insertion stays as it is.
        return kept.length() == end - start ? source : kept;
    }
}
