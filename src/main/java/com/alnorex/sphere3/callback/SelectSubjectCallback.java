/*
 * Paired hooks that report a subject string as selected or unselected.
 */
package com.alnorex.sphere3.callback;

public interface SelectSubjectCallback {
    void selectSubject(String subject);

    void unSelectedSubject(String subject);
}
