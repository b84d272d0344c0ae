// A plain stand-in for the Umeng SNS SDK's exception.
package com.umeng.api.exp;

public class UMSNSException extends Exception {
}
