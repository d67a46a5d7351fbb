package com.lorsanex.cloudread.module.login.dialog;

/**
 * The login screen as the cloud disk and the disk share open it (after a 302 "need login" or when
 * logged out): the same account and password form as LoginActivityNew2, with the same result.
 */
public class LoginActivity extends LoginActivityNew2 {
}
