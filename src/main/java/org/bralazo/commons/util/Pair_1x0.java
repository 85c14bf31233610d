package org.bralazo.commons.util;

import java.io.Serializable;

import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Class for holding pairs of values.
 *
 * @param <F>
 * @param <S>
 */
public class Pair_1x0<F, S> implements Version_1x0<Float>, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both fields can be changed through the setters. Serializing succeeds only if the held values
     * are serializable at that time.
     */
    private F fst;
    private S snd;

    /**
     * Initialize new instance.
     *
     * @param fst
     * @param snd
     * @return new Pair_1x0 instance
     */
    public static <F, S> Pair_1x0<F, S> of(F fst, S snd) {
        return new Pair_1x0<>(fst, snd);
    }

    /**
     * Constructs new Pair_1x0 object from two elements.
     *
     * @param fst
     * @param snd
     */
    public Pair_1x0(F fst, S snd) {
        this.fst = fst;
        this.snd = snd;
    }

    public F getFst() {
        return fst;
    }

    public void setFst(F fst) {
        this.fst = fst;
    }

    public S getSnd() {
        return snd;
    }

    public void setSnd(S snd) {
        this.snd = snd;
    }

    @Override
    public String toString() {
        // Null values print as "null", e.g. "Pair_1x0: first=a; second=null".
        String fstStr;
        if (this.fst == null) {
            fstStr = "null";
        } else {
            fstStr = this.fst.toString();
        }

        String sndStr;
        if (this.snd == null) {
            sndStr = "null";
        } else {
            sndStr = this.snd.toString();
        }

        return "Pair_1x0: first=" + fstStr + "; second=" + sndStr;
    }

    @Override
    public Float getVersion() {
        return 1.0f;
    }
}
