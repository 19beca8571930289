package net.lantalin.pos.ui.scan

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * Layar scan barcode tegak (portrait).
 */
class PortraitCaptureActivity : CaptureActivity()
