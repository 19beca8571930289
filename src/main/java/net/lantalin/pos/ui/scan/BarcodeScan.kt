package net.lantalin.pos.ui.scan

import com.journeyapps.barcodescanner.ScanOptions

/**
 * ScanOptions untuk scan portrait (orientasi terkunci, beep aktif).
 */
fun portraitScanOptions(prompt: String): ScanOptions =
    ScanOptions()
        .setCaptureActivity(PortraitCaptureActivity::class.java)
        .setOrientationLocked(true)
        .setPrompt(prompt)
        .setBeepEnabled(true)
