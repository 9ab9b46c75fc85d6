/*
 * Finishes a download task after its workers. It waits for every worker thread, then acts only
 * while the task status is 1: a canceled task gets status 3, and otherwise the file is completed
 * as needed and the listener is told. Any exception cancels the task, sets status 4 and reports
 * progress 0.
 */
package unnamed;

class WorkerRunnable implements Runnable {
    final DownloadTask owner;

    WorkerRunnable(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (this.owner.workers != null) {
                for (int i = 0; i < this.owner.workers.length; i++) {
                    // Null slots are skipped. An interrupted join is printed, and the loop moves
                    // on to the next worker.
                    if (this.owner.workers[i] == null) continue;
                    try {
                        this.owner.workers[i].join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Returning here also skips the final status update at the end.
            if (this.owner.status != 1) return;


            if (this.owner.canceled) {
                this.owner.setStatus(3);
                return;
            }
            // With no chunks or no partial path, the file is prepared, finished and reported only
            // when needsDownload returns true.
            if ((this.owner.chunkCount == 0) || (this.owner.partialPath == null) || (this.owner.partialPath.length() == 0)) {
                if (this.owner.needsDownload()) {
                    this.owner.prepareFile();
                    this.owner.finishFile();
                    this.owner.notifyListener(this.owner.listener);
                }
            } else {
                // startMode 0 prepares and finishes the file; any other mode only notifies the
                // listener. In both branches a task that is not resumable has its offset reset to
                // 0.
                if (this.owner.startMode == 0) {
                    this.owner.prepareFile();
                    this.owner.finishFile();
                    if (!this.owner.resumable) {
                        this.owner.offset = 0;
                    }
                    this.owner.notifyListener(this.owner.listener);
                } else {
                    if (!this.owner.resumable) {
                        this.owner.offset = 0;
                    }
                    this.owner.notifyListener(this.owner.listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.canceled = true;
            this.owner.setStatus(4);
            if (this.owner.listener != null) {
                this.owner.listener.onRequestProgress(this.owner, 0);
            }
        }

        // Reached after normal completion or after the catch. Status 4 from an error is kept;
        // anything else becomes 3.
        if (this.owner.status != 4) {
            this.owner.setStatus(3);
        }
    }
}
