/*
 * Removes old vehicle messages in two steps: it loads the status of every vehicle for the current
 * month, then calls deleteSpareMsg for each vehicle with a cutoff time monthsBack months before
 * now. The month count and both date formats come from the page behind the listener that created
 * it. Its fields are package-visible state that the worker classes also read and write.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleMsgRemover;
import com.welriren.facades.IVehicleQuery;
import com.welriren.vo.VehicleStatus;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Deletes the messages of all the vehicles that are older than the selected
 * number of months.
 * 
 */
final class HistoryCleanupRunnable implements IRunnableWithProgress {
    HistoryCleanupRunnable(ClearHistoryListener owner) {
        this.listener = owner;
    }

    VehicleStatus[] vehicles = null;
    FacadeLocator facade = FacadeLocator.getInstance();

    IVehicleMsgRemover msgRemover = null;
    /**
     * DeleteSpareMsgWorker also reads this to pick its vehicle; it is set before each delete.
     */
    int index = 0;    // the cursor to the vehicle table.
    String cutoffDate = null;

    final ClearHistoryListener listener;

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // 1. get the vehicle number of all the vehicles.
        boolean result = false;
        try {
            IVehicleQuery vehicleQuery = facade.getVehicleQuery();
            String date = listener.page.monthFormat.format(new Date());
            vehicles = vehicleQuery.getAllVehicleStatuses(date);
            result = true;
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new InvocationTargetException(e);
        }

        if (!result) {
            return;
        }

        // 2. remove all these vehicles' messages older than the selected months.
        msgRemover = facade.getMsgRemover();
        Calendar cal = Calendar.getInstance();
        // Calendar keeps the day and time and clamps the day to the target month's length, so with
        // monthsBack 1 a 31st becomes the last day of the previous month.
        cal.add(Calendar.MONTH, -listener.page.monthsBack);

        cutoffDate = listener.page.dateTimeFormat.format(cal.getTime());
        SQLException failure = null;

        // A failing vehicle does not stop the loop, so every vehicle is still tried; only the last
        // SQLException is rethrown, after the loop ends.
        for (int i = 0; i < vehicles.length; i++) {
            index = i;

            try {
                msgRemover.deleteSpareMsg(vehicles[index].getVehicleNum(), cutoffDate);
            }
            catch (SQLException e) {
                e.printStackTrace();
                failure = e;
            }
        }
        if (failure != null) {
            throw new InvocationTargetException(failure);
        }
    }
}
