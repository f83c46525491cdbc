package app.network.repair

/**
 * Empty type that RepairView is bound to through TypedRxModel.
 */
interface RepairCallback
