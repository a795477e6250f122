package app.post.mstoo.models;

/**
 * One wallet history row of MainResponse's txnresponse. txn_task_type indexes
 * Constants.TRANSACTION_TASK; name is the other user, for types 1, 3, 7 and 11.
 */
public class TransactionResponseModel {
    String txn_task_type;
    String amount;
    String name;

    public String getTxn_task_type() {
        return txn_task_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
