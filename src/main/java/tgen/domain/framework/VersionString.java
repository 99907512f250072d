/*
 * Splits a version string into up to four numeric components plus a trailing text modifier, and
 * orders versions by the numbers alone. parse reads digit runs separated by single dots and keeps
 * whatever is left, unchanged, as the modifier. The constructor validates the pieces and stores an
 * unmodifiable copy of the numbers.
 */
package tgen.domain.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * "4.2.3.RC1" 류 버전 문자열을 모델링하는 값 객체. 숫자 컴포넌트(1~4개)와
 * 비숫자 modifier("" 가능) 분리, 숫자 컴포넌트 기준 비교. 자체 파서를 가진다. */
public record VersionString(List<Integer> numbers, String modifier) implements Comparable<VersionString> {

    public VersionString(List<Integer> numbers, String modifier) {
        // The range of 1 to 4 matches what parse can produce. It guarantees that major() always
        // has an element to read.
        if (numbers == null || numbers.isEmpty() || numbers.size() > 4) {
            throw new IllegalArgumentException("numbers 는 1~4개여야 한다: " + numbers);
        }
        for (Integer n : numbers) {
            if (n == null || n < 0) {
                throw new IllegalArgumentException("numbers 원소는 0 이상이어야 한다: " + numbers);
            }
        }
        if (modifier == null) {
            throw new IllegalArgumentException("modifier 는 null 일 수 없다(없으면 \"\")");
        }
        // The parameter is reassigned before the field is stored, so the record holds an
        // unmodifiable copy of the list.
        numbers = List.copyOf(numbers);
        this.numbers = numbers;
        this.modifier = modifier;
    }

    public static VersionString parse(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("raw 는 null 일 수 없다");
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            throw new IllegalArgumentException("raw 는 빈 문자열일 수 없다");
        }
        List<Integer> nums = new ArrayList<Integer>();
        int i = 0;
        int n = s.length();
        // Reads at most four digit runs. A dot is consumed only when a digit follows it, so a dot
        // before text stays in the modifier. Example: "4.2.3.RC1" gives [4, 2, 3] with modifier
        // ".RC1", and "1.2.3.4.5" gives [1, 2, 3, 4] with modifier "5".
        while (i < n && nums.size() < 4) {
            int start = i;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
            }
            // Reachable only on the first pass, because every later pass starts at a digit. Input
            // such as "RC1" leaves nums empty and is rejected below.
            if (i == start) {
                break;
            }
            // A digit run too large for an int makes parseInt throw NumberFormatException.
            nums.add(Integer.parseInt(s.substring(start, i)));
            if (i < n && s.charAt(i) == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
                i++;
            } else {
                break;
            }
        }
        if (nums.isEmpty()) {
            throw new IllegalArgumentException("버전 문자열에 숫자 부분이 없다: " + raw);
        }
        // The modifier is the remaining text verbatim, including any leading separator: "2.0"
        // gives "" and "2.0-SNAPSHOT" gives "-SNAPSHOT".
        String modifier = i < n ? s.substring(i) : "";
        return new VersionString(nums, modifier);
    }

    /** 메이저(숫자 컴포넌트 첫 번째). */
    public int major() {
        return numbers.get(0);
    }

    /** 마이너(두 번째 컴포넌트, 없으면 0). */
    public int minor() {
        return numbers.size() > 1 ? numbers.get(1) : 0;
    }

    /** 숫자 컴포넌트 기준 비교(짧은 쪽은 0 패딩, modifier 는 비교 대상 아님). */
    @Override
    public int compareTo(VersionString other) {
        // Missing components count as 0, so "4.2" compares equal to "4.2.0", and "4.2.RC1"
        // compares equal to "4.2". A result of 0 does not mean equals() is true, because record
        // equality also compares the list length and the modifier.
        int len = Math.max(this.numbers.size(), other.numbers.size());
        for (int i = 0; i < len; i++) {
            int a = i < this.numbers.size() ? this.numbers.get(i) : 0;
            int b = i < other.numbers.size() ? other.numbers.get(i) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}
