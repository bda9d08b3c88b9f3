/*
 * Each callback receives a status and typed data, and carries a destroy flag that can be checked
 * before delivery.
 */
package com.nd.commplatform;

/**
 * 回调的基类，所有回调器都应该继承自此类
 */
public abstract class NdCallbackListener<T>
{
    private boolean destroy = false;
    
    public void destroy()
    {
        this.destroy = true;
    }
    
    public boolean isDestroy()
    {
        return destroy;
    }
    
    public abstract void callback(int status, T data);

}
