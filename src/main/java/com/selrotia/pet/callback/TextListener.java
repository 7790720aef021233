/*
 * A single callback that delivers a text content string once it is set.
 */
package com.selrotia.pet.callback;

public interface TextListener {
    void onTextSet(String content);
}
