/*
 * Seeds the application's starting data during startup. init runs four service initializers in a
 * fixed order inside one transaction that it opens and ends itself, so the seeding either commits
 * as a whole or rolls back as a whole. The Spring context injects the service fields before init
 * is called.
 */
package org.gardavan.sengee;

import java.io.IOException;

import org.gardavan.sengee.exception.SengeeException;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.OperatorService;
import org.gardavan.sengee.service.ProcessTypeService;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.gardavan.sengee.service.SpaceService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class SengeeInitializer {
	@Autowired
	protected SpaceService spaceService;
	@Autowired
	protected GroupService groupService;
	@Autowired
	protected ProcessTypeService processTypeService;
	@Autowired
	protected OperatorService operatorService;
	@Autowired
	protected SengeeAuthxService sengeeAuthxService;
	@Autowired
	private PlatformTransactionManager transactionManager;

	@Transactional(rollbackFor = Throwable.class)
	public void init() throws IOException, SengeeException {
		// Opens a transaction from a default definition, and all four init calls below share it.
		TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
		try {
			// The order is fixed: the root group first, then the default space, then process
			// types, then operators.
			groupService.initRoot();
			spaceService.initDefaultSpace();
			processTypeService.initProcessType();
			operatorService.initialize();
		} catch (Throwable t) {
			// Any failure, checked or unchecked, rolls back every step done so far and is then
			// rethrown unchanged, so startup sees the original error.
			transactionManager.rollback(status);
			throw t;
		}
		// Commit is reached only when all four steps returned normally.
		transactionManager.commit(status);
	}
}
