/*
 * Declares one operation that records a BankSlipRecord and returns nothing.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.op.BankSlipRecord;

public interface BankSlipService
{
    void recordBankSlip(BankSlipRecord bankSlipRecord);
}
