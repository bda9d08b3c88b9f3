package app.payment;

import com.boku.mobile.api.TransactionStatus;

/**
 * This is the transaction status result.
 *
 */
public final class TransactionResult implements TransactionStatus {
    
    /**
     * Values are fixed at construction and there are no setters. Null arguments are stored and
     * returned as given.
     */
    private String transactionId;
    private String resultCode;
    private String resultMessage;
    
    /**
     * Constructor
     * 
     * @param transactionId
     * @param resultCode
     * @param resultMessage
     */
    public TransactionResult(String transactionId, String resultCode,
            String resultMessage) {
        this.transactionId = transactionId;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    /**
     * Gets the result code.
     */
    @Override
    public String getResultCode() {
        return resultCode;
    }
    
    /**
     * Gets the result message.
     */
    @Override
    public String getResultMessage() {
        return resultMessage;
    }
    
    /**
     * Gets the transaction ID.
     */
    @Override
    public String getTransactionId() {
        return transactionId;
    }
    
}
