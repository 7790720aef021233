// Stand-in for the Qupai video SDK's auth listener (its method names as the SDK spells them).
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int statusCode, String accessToken);
}
